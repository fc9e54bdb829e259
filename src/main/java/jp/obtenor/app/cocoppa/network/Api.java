package jp.obtenor.app.cocoppa.network;

public class Api {
}
