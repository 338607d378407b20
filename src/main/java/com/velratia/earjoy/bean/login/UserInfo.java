package com.velratia.earjoy.bean.login;

/** The signed-in user (nothing fills it yet). */
public class UserInfo {
}
