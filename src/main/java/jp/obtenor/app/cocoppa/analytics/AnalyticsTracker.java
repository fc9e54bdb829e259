package jp.obtenor.app.cocoppa.analytics;

public class AnalyticsTracker {
}
