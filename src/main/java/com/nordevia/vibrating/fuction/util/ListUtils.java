package com.nordevia.vibrating.fuction.util;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** A name to show: trimmed, "" for none. */
	public static String toDisplayName(String name) {
		return name == null ? "" : name.trim();
	}
}
