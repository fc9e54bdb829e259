/*
 * Holds the build-wide environment setting, fixed here to PROD.
 */
package jp.obtenor.app.cocoppa;

public final class AppConfig {

    public final static jp.obtenor.app.cocoppa.home.EnvironmentConfig.Environment environment = jp.obtenor.app.cocoppa.home.EnvironmentConfig.Environment.PROD;


}
