package jp.obtenor.app.cocoppa.network.request;

public class UnblockUserRequest {
}
