package jp.obtenor.app.cocoppa.network.param;

public class PostParam {
}
