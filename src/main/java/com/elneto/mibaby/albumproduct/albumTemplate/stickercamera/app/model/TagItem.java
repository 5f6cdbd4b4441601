/*
 * A plain pair of a tag's type code and its text, set in the constructor and open to direct reads
 * and writes.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model;

/**
 * 贴在照片上的一个标签：类型和文字
 */
public class TagItem {
    public int type;
    public String name;

    public TagItem(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
