package cn.m4399.operate.account;

/**
 * The anti-cheat result checks, under the name LoginManager calls them by.
 */
class AntiCheatChecks extends LoginResultChecks {
}
