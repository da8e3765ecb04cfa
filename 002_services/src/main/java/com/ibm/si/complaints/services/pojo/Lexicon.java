package com.ibm.si.complaints.services.pojo;

import org.json.JSONObject;

/**
 * Lexicon object: one entity type of the lexicon service
 *
 */
public class Lexicon {

	private Long id;
	private String name;
	private String description;
	private String colorCode;
	private String category;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Function to get jsonObject for Lexicon object, with the keys the lexicon service uses
	 */
	public JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("entitytypeid", id);
		jsonObject.put("entitytypename", name);
		jsonObject.put("entitytypedesc", description);
		jsonObject.put("entitycolorcode", colorCode);
		jsonObject.put("entitytypecategory", category);
		return jsonObject;
	}
}
