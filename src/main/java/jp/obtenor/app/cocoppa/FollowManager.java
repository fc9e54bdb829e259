package jp.obtenor.app.cocoppa;

public class FollowManager {
}
