package com.alvovan.lib.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's publish options: the categories (skills), age groups and languages a game can be
 * published under, each an id with a title.
 */
public class PublishOptionsResponse {

	public static class IDTitle {
		public int id;
		public String title;

		/**
		 * Throws JSONException when "id" or "title" is missing or of the wrong type.
		 */
		public IDTitle(JSONObject o) throws JSONException {
			id = o.getInt("id");
			title = o.getString("title");
		}

		public String getTitle() {
			return title;
		}
	}

	public static class Data {
		public List<IDTitle> categories;
		public List<IDTitle> age_groups;
		public List<IDTitle> languages;
	}

	public Data data = new Data();

	/** Reads the answer's "data" object. */
	public PublishOptionsResponse(JSONObject answer) throws JSONException {
		// Any missing key or array throws, so the constructor fails as a whole rather than leaving
		// an empty list.
		JSONObject o = answer.getJSONObject("data");
		data.categories = read(o.getJSONArray("categories"));
		data.age_groups = read(o.getJSONArray("age_groups"));
		data.languages = read(o.getJSONArray("languages"));
	}

	/**
	 * Keeps the server's order. An empty array gives an empty list, never null.
	 */
	private static List<IDTitle> read(JSONArray a) throws JSONException {
		List<IDTitle> list = new ArrayList<IDTitle>();
		for (int i = 0; i < a.length(); i++) {
			list.add(new IDTitle(a.getJSONObject(i)));
		}
		return list;
	}
}
