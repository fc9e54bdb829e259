package jp.obtenor.app.cocoppa.network;

/**
 * Empty common base; ApiClient and MultipartUploader extend it without inheriting any members.
 */
public class NetworkBase {

}
