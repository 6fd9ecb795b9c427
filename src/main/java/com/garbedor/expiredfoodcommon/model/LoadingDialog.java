package com.garbedor.expiredfoodcommon.model;

/**
 * 加载框（登录界面保留的字段类型，当前未创建实例）
 */
public class LoadingDialog {
}
