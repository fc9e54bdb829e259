package jp.obtenor.app.cocoppa.util;

public class DateFormatUtil {
}
