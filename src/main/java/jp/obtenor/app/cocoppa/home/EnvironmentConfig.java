package jp.obtenor.app.cocoppa.home;

/**
 * The server environments the app can be built for (AppConfig picks one).
 */
public class EnvironmentConfig {

    public enum Environment {
        PROD
    }
}
