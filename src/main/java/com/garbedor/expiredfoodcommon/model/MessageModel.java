/*
 * An immutable message whose four strings are set once in the constructor; the id has no getter,
 * so only title, content and type can be read.
 */
package com.garbedor.expiredfoodcommon.model;

/**
 * 消息：id、标题、内容、类型（"0" 日程，其他为系统通知）
 */
public class MessageModel {

	private String id;
	private String title;
	private String content;
	private String type;

	public MessageModel(String id, String title, String content, String type) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}
}
