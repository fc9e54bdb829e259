package jp.obtenor.library.ccphlibrary;

public final class R {
}
