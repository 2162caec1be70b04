package cn.m4399.operate.upgrade;

/**
 * The game's UpgradeInfo, under the name the upgrade package and init use.
 */
public class UpgradeInfo extends cn.m4399.operate.UpgradeInfo {
}
