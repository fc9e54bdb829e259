package jp.obtenor.app.cocoppa.network.gsonmodel;

public class ContentFollowee {
}
