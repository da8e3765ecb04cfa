// Stands in for the REST text services the pipeline's stages call: the complaint classifier, the
// theme classifier, the natural language understanding service, the tone analyzer and the keyword
// service. Each works its answer out from the words of the text it is sent, with small word lists.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class TextServices {

	/** Entity types of the language service, each with the words that mark it. */
	private static final String[][] ENTITY_TYPES = {
		{"Complaint_Fees", "fee fees charge charged overcharged"},
		{"Complaint_Service", "rude unhelpful waited delay"},
		{"Complaint_Fraud", "fraud unauthorized stolen"},
		{"Process_Payment", "payment transfer"},
		{"Process_Account", "account statement"},
		{"Process_Loan", "loan mortgage"},
		{"Organization", "bank"},
		{"Money", "dollars"}};

	private static final String[][] THEMES = {
		{"Fees", "fee fees charge charged overcharged interest cost"},
		{"Service", "rude unhelpful waited wait delay staff call"},
		{"Fraud", "fraud unauthorized stolen scam"},
		{"Payments", "payment payments transfer card"},
		{"Accounts", "account statement balance"},
		{"Loans", "loan mortgage rate"}};

	private static final String[][] TONES = {
		{"Anger", "angry furious outraged annoyed terrible"},
		{"Sadness", "sad unhappy disappointed upset"},
		{"Joy", "happy glad thanks great pleased"},
		{"Fear", "worried afraid scared"},
		{"Tentative", "maybe perhaps possibly"}};

	private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList((
			"the and but for with not you your this that have has had was were are been from they them "
			+ "their our his her its she him who what when which will would can could there then than "
			+ "very just about after before into over also any all some only other more most such "
			+ "did does don't i'm it's").split(" ")));

	private static final Map<String, String> ENTITY_OF_WORD = wordMap(ENTITY_TYPES);
	private static final Set<String> COMPLAINT_WORDS = new HashSet<>(Arrays.asList(
			"complain complaint unhappy angry terrible refund problem wrong disappointed".split(" ")));
	static {
		for (Map.Entry<String, String> e : ENTITY_OF_WORD.entrySet())
			if (e.getValue().startsWith("Complaint_"))
				COMPLAINT_WORDS.add(e.getKey());
	}

	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{Nd}]+('\\p{L}+)?");

	/** Complaint confidence c = h/(h+1), h the number of complaint words in the text. */
	static JSONObject classifyComplaint(String text) {
		int h = 0;
		for (String w : words(text))
			if (COMPLAINT_WORDS.contains(lower(w)))
				h++;
		double c = round(h / (h + 1.0));
		JSONObject complaint = new JSONObject().put("class_name", "Complaint").put("confidence", c);
		JSONObject other = new JSONObject().put("class_name", "Not_Complaint").put("confidence", round(1 - c));
		JSONArray classes = c >= 0.5 ? new JSONArray().put(complaint).put(other) : new JSONArray().put(other).put(complaint);
		return new JSONObject().put("classes", classes);
	}

	/** Each theme's confidence is (its words + 1) / (all theme words + number of themes). */
	static JSONObject classifyTheme(String text) {
		int[] hits = count(text, THEMES);
		int total = Arrays.stream(hits).sum();
		List<JSONObject> classes = new ArrayList<>();
		for (int i = 0; i < THEMES.length; i++)
			classes.add(new JSONObject().put("class_name", THEMES[i][0])
					.put("confidence", round((hits[i] + 1.0) / (total + THEMES.length))));
		classes.sort((a, b) -> Double.compare(b.getDouble("confidence"), a.getDouble("confidence")));
		return new JSONObject().put("top_class", classes.get(0).getString("class_name")).put("classes", classes);
	}

	/**
	 * Entities from the entity word list, one per type and word; a ComplaintToProcess relation for
	 * each complaint word and process word that stand in one sentence.
	 */
	static JSONObject analyze(String text) {
		Map<String, JSONObject> entities = new LinkedHashMap<>();
		JSONArray relations = new JSONArray();
		for (String sentence : text.split("[.!?]+")) {
			List<String> complaints = new ArrayList<>();
			List<String> processes = new ArrayList<>();
			for (String w : words(sentence)) {
				String type = ENTITY_OF_WORD.get(lower(w));
				if (type == null)
					continue;
				entities.putIfAbsent(type + " " + lower(w), entity(type, w));
				if (type.startsWith("Complaint_"))
					complaints.add(w);
				if (type.startsWith("Process_"))
					processes.add(w);
			}
			for (String c : complaints)
				for (String p : processes)
					relations.put(new JSONObject().put("type", "ComplaintToProcess").put("arguments",
							new JSONArray().put(argument(c)).put(argument(p))));
		}
		return new JSONObject().put("entities", new JSONArray(entities.values())).put("relations", relations);
	}

	/** The tones whose words the text has, scored h/(h+1), strongest first. */
	static JSONObject tone(String text) {
		int[] hits = count(text, TONES);
		List<JSONObject> tones = new ArrayList<>();
		for (int i = 0; i < TONES.length; i++)
			if (hits[i] > 0)
				tones.add(new JSONObject().put("score", round(hits[i] / (hits[i] + 1.0)))
						.put("tone_id", lower(TONES[i][0])).put("tone_name", TONES[i][0]));
		tones.sort((a, b) -> Double.compare(b.getDouble("score"), a.getDouble("score")));
		return new JSONObject().put("document_tone", new JSONObject().put("tones", tones));
	}

	/** The five most frequent words of three letters or more that are not stop words. */
	static JSONObject keywords(String text) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String w : words(text)) {
			String word = lower(w);
			if (word.length() > 2 && !STOP_WORDS.contains(word) && !word.matches("\\d+"))
				counts.merge(word, 1, Integer::sum);
		}
		List<String> words = new ArrayList<>(counts.keySet());
		words.sort((a, b) -> counts.get(b) - counts.get(a));
		return new JSONObject().put("keywords", words.subList(0, Math.min(5, words.size())));
	}

	private static JSONObject entity(String type, String word) {
		return new JSONObject().put("type", type).put("text", word);
	}

	private static JSONObject argument(String word) {
		return new JSONObject().put("text", word)
				.put("entities", new JSONArray().put(entity(ENTITY_OF_WORD.get(lower(word)), word)));
	}

	/** How many words of the text each list holds. */
	private static int[] count(String text, String[][] lists) {
		Map<String, String> listOfWord = wordMap(lists);
		int[] hits = new int[lists.length];
		for (String w : words(text)) {
			String name = listOfWord.get(lower(w));
			for (int i = 0; name != null && i < lists.length; i++)
				if (lists[i][0].equals(name))
					hits[i]++;
		}
		return hits;
	}

	private static Map<String, String> wordMap(String[][] lists) {
		Map<String, String> map = new HashMap<>();
		for (String[] list : lists)
			for (String w : list[1].split(" "))
				map.put(w, list[0]);
		return map;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		Matcher m = WORD.matcher(text);
		while (m.find())
			words.add(m.group());
		return words;
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
