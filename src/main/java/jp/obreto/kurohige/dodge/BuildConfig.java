package jp.obreto.kurohige.dodge;

public final class BuildConfig {

    public final static boolean DEBUG = true;

}
