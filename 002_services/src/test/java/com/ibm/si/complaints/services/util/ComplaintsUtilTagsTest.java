/*
 * Checks how ComplaintsUtil.getFeaturesTagsArray turns lists of complaint, process and product
 * names into tag objects, by flattening each result into readable category/process/product triples
 * and comparing whole strings.
 */
package com.ibm.si.complaints.services.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ComplaintsUtilTagsTest {

	private static JSONArray a(String... values) {
		return new JSONArray(values);
	}

	/**
	 * Renders each tag as category/process/product, joined by spaces; a tag with no product key
	 * shows "-", which makes an absent product visible in the expected strings, and trim drops the
	 * trailing space.
	 */
	private static String pairs(JSONArray tags) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tags.length(); i++) {
			sb.append(tags.getJSONObject(i).optString("category")).append('/')
					.append(tags.getJSONObject(i).optString("process")).append('/')
					.append(tags.getJSONObject(i).optString("product", "-")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void featurePairsFollowTheLongerListAndTakeTheFirstProduct() {
		// Two complaints and one process give two tags, each with process X and the first product
		// P, so Q never appears.
		assertEquals("Complaint_A/Process_X/P Complaint_B/Process_X/P",
				pairs(ComplaintsUtil.getFeaturesTagsArray(a("A", "B"), a("X"), a("P", "Q"))));
		assertEquals("Complaint_A/Process_X/- Complaint_A/Process_Y/-",
				pairs(ComplaintsUtil.getFeaturesTagsArray(a("A"), a("X", "Y"), a())));
	}

	@Test
	void featureFillsAMissingSideWithGeneral() {
		assertEquals("Complaint_General/Process_X/-",
				pairs(ComplaintsUtil.getFeaturesTagsArray(a(), a("X"), a())));
		assertEquals("Complaint_General/Process_General/P",
				pairs(ComplaintsUtil.getFeaturesTagsArray(a(), a(), a("P"))));
	}
}
