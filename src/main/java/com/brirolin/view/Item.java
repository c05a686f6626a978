/*
 * Holds one selectable option: a numeric value and its display text, plus three optional int
 * fields. Each constructor fills a longer run of the fields, and toString returns the text so the
 * option renders by its label.
 */
package com.brirolin.view;

/*
 * 选项的item对象。
 * double value 是传给改变监听器的值，String text 用来显示文本。
 */
public class Item {
	public double value;
	public String text;
	public int image;
	public int detailImage;
	public int background;

	/**
	 * Fields that a constructor does not take keep Java's default of 0.
	 */
	public Item(double value, String text) {
		this.value = value;
		this.text = text;
	}

	public Item(double value, String text, int image) {
		this.value = value;
		this.text = text;
		this.image = image;
	}
	
	public Item(double value, String text, int image,int detailImage) {
		this.value = value;
		this.text = text;
		this.image = image;
		this.detailImage = detailImage;
	}
	
	public Item(double value, String text, int image,int detailImage,int background) {
		this.value = value;
		this.text = text;
		this.image = image;
		this.detailImage = detailImage;
		this.background = background;
	}

	@Override
	public String toString() {
		return text;
	}
}
