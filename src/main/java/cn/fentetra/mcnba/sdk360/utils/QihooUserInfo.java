package cn.fentetra.mcnba.sdk360.utils;

/** The 360 user's profile, handed to a QihooUserInfoListener. */
public class QihooUserInfo {
}
