package universal.tv.remote.mando.distancia.television;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
