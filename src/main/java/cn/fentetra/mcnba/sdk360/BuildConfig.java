package cn.fentetra.mcnba.sdk360;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
