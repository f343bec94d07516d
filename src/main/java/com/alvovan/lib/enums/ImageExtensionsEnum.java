package com.alvovan.lib.enums;

/**
 * Image file extensions; getValue gives the extension without the dot.
 */
public enum ImageExtensionsEnum {

	JPG("jpg");

	String mValue;

	private ImageExtensionsEnum(String value) {
		this.mValue = value;
	}

	public String getValue(){
		return mValue;
	}

}
