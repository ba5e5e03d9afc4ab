/*
 * Parses an XML document into one Ccma result and offers typed accessors on it. parse skips the
 * root element and expects an output element next. It hands each result child to readResult and
 * each operation child to readOperation. An operation holds argument elements, and each argument
 * holds value elements. readArgument and readValue share currentValues: readArgument starts a
 * fresh map for each argument, readValue fills it, and the finished map is stored under the
 * argument's name. The Ccma accessors then check the stored operation name and read values back by
 * argument position and value key.
 */
package jp.co.galrotra.daction360s.util.device;

import android.util.Pair;
import android.util.Xml;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galrotra.daction360s.util.CMUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	public static final String TAG = "XmlParser";

	/**
	 * Names are matched case-sensitively, and namespace processing is off, so a prefixed element
	 * name would not match these.
	 */
	private static final String OUTPUT_TAG = "output";
	private static final String RESULT_TAG = "result";
	private static final String OPERATION_TAG = "operation";
	private static final String ARGUMENT_TAG = "argument";
	private static final String VALUE_TAG = "value";
	private static final String FRAME_TAG = "frame";
	private static final String XAXIS_TAG = "xaxis";
	private static final String YAXIS_TAG = "yaxis";
	private static final String ZAXIS_TAG = "zaxis";
	
	/**
	 * One Ccma per XmlParser instance, and parse never resets it, so a second parse on the same
	 * instance appends to the same arguments and values.
	 */
	private Ccma ccma = new Ccma();
	/**
	 * Map being filled for the argument currently being read; readArgument replaces it before any
	 * readValue call.
	 */
	private Map<String, String> currentValues;

	private void readArgument(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, ARGUMENT_TAG);
		// Only the first attribute is read, whatever its name.
		if (parser.getAttributeCount() > 0) {
			ccma.arguments.add(parser.getAttributeValue(0));
		}

		currentValues = new HashMap<String, String>();

		// Without an attribute the name is the previous argument's, and with no earlier argument
		// get(-1) throws IndexOutOfBoundsException.
		String arrgumentName = ccma.arguments.get(ccma.arguments.size() - 1);
		// Stops at the first tag that is not a value, normally the closing argument tag checked
		// below.
		while (true) {
			parser.nextTag();
			
			if (parser.getName().equals(VALUE_TAG)) 
				readValue(parser);
			else
				break;
		}

		// HashMultimap keeps a set per key, so a repeated argument name keeps both maps unless
		// they are equal.
		ccma.values.put(arrgumentName, currentValues);
		
		parser.require(XmlPullParser.END_TAG, null, ARGUMENT_TAG);
	}

	private void readOperation(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, OPERATION_TAG);

		// Like readArgument, takes the first attribute whatever its name; without one, operation
		// stays as it was.
		if (parser.getAttributeCount() > 0) 
			ccma.operation = parser.getAttributeValue(0);

		while (true) {
			parser.nextTag();
			
			if (parser.getName().equals(ARGUMENT_TAG)) 
				readArgument(parser);
			else
				break;
		}
		
		parser.require(XmlPullParser.END_TAG, null, OPERATION_TAG);
	}

	/**
	 * For <result>OK</result>, readText stops on TEXT and nextTagAfterText moves to the end tag;
	 * for an empty result, readText already lands on the end tag.
	 */
	private void readResult(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, RESULT_TAG);

		ccma.resultText = readText(parser);

		nextTagAfterText(parser);
		
		parser.require(XmlPullParser.END_TAG, null, RESULT_TAG);
	}

	/**
	 * Advances exactly one event; an empty element or a nested start tag yields "", leaving the
	 * parser on that event instead of TEXT.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
		}
		return result;
	}

	/**
	 * Skips the move when readText already reached the closing tag, so the following require still
	 * sees that tag.
	 */
	private void nextTagAfterText(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.END_TAG)
			parser.nextTag();
	}

	private void readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, VALUE_TAG);

		// Default key is the current entry count, counting named entries too: a value without an
		// attribute after two earlier entries gets "2".
		String key = String.format(Locale.US, "%d", currentValues.keySet().size());
		if (parser.getAttributeCount() > 0) 
			key = parser.getAttributeValue(0);

		String attribute;
		// the frame loop and an empty value already stop on the closing value tag
		boolean skipNextTag = false;
		// Frame children are joined in order, so two frames with 3 and 7 give "3,7", and no frames
		// give "".
		if (key.equals("shock_trigger_list")) {
			StringBuilder sb = new StringBuilder();

			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, FRAME_TAG);

				if (sb.length() > 0)
					sb.append(",");
				sb.append(readText(parser));

				nextTagAfterText(parser);
				parser.require(XmlPullParser.END_TAG, null, FRAME_TAG);
			}
			attribute = sb.toString();
			skipNextTag = true;
		} else if (key.equals("acce_data")) {
			StringBuilder sb = new StringBuilder();

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, XAXIS_TAG);
			sb.append(readText(parser));
			nextTagAfterText(parser);
			parser.require(XmlPullParser.END_TAG, null, XAXIS_TAG);
			sb.append(",");

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, YAXIS_TAG);
			sb.append(readText(parser));
			nextTagAfterText(parser);
			parser.require(XmlPullParser.END_TAG, null, YAXIS_TAG);
			sb.append(",");

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, ZAXIS_TAG);
			sb.append(readText(parser));
			nextTagAfterText(parser);
			parser.require(XmlPullParser.END_TAG, null, ZAXIS_TAG);

			attribute = sb.toString();
		} else if (key.equals("stitching")) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 20; ++i) {
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, VALUE_TAG);
				
				if (sb.length() > 0)
					sb.append(",");
				sb.append(readText(parser));

				nextTagAfterText(parser);
				parser.require(XmlPullParser.END_TAG, null, VALUE_TAG);
			}
			attribute = sb.toString();
		} else if (key.equals("shutter")) {
			StringBuilder sb = new StringBuilder();

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, VALUE_TAG);
			sb.append(readText(parser));
			nextTagAfterText(parser);
			parser.require(XmlPullParser.END_TAG, null, VALUE_TAG);

			sb.append(",");
			
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, VALUE_TAG);
			sb.append(readText(parser));
			nextTagAfterText(parser);
			parser.require(XmlPullParser.END_TAG, null, VALUE_TAG);
			
			attribute = sb.toString();
		} else {
			// For a text value the parser is left on TEXT, so the nextTag below moves it to the
			// closing tag.
			attribute = readText(parser);
			skipNextTag = parser.getEventType() == XmlPullParser.END_TAG;
		}

		// A repeated key in the same argument overwrites the earlier value.
		currentValues.put(key, attribute);
		
		if (!skipNextTag)
			parser.nextTag();

		parser.require(XmlPullParser.END_TAG, null, VALUE_TAG);
	}

	/**
	 * Returns the instance's shared Ccma; an unexpected structure surfaces as
	 * XmlPullParserException from require.
	 */
	public Ccma parse(String data) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(data));

		// The first nextTag reaches the root start tag and the second its first child, which must
		// be output.
		parser.nextTag();
		parser.nextTag();

		parser.require(XmlPullParser.START_TAG, null, OUTPUT_TAG);

		// Ends at the first END_TAG event, which is output's once each handled child has consumed
		// its own end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals(RESULT_TAG))
				readResult(parser);
			else if (name.equals(OPERATION_TAG))
				readOperation(parser);
		}
		
		parser.require(XmlPullParser.END_TAG, null, OUTPUT_TAG);
		
		return ccma;
	}

	/**
	 * Holds the parsed result text, operation name, argument names in document order, and
	 * per-argument value maps; accessors return "" or null when the operation name does not match.
	 */
	public class Ccma {
		String resultText = "";
		String operation = "";
		List<String> arguments = new ArrayList<String>();
		Multimap<String, Map<String, String>> values = HashMultimap.create();

		Ccma() {}

		/**
		 * Sorts the given list in place by the numeric file number, largest first, and returns the
		 * same list; a non-numeric number makes Long.parseLong throw NumberFormatException.
		 */
		private ArrayList<String> SortList(ArrayList<String> fileNames_) {
			Collections.sort(fileNames_, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					String lhsStr = getFileNumber(lhs);
					String rhsStr = getFileNumber(rhs);

					if (Long.parseLong(lhsStr) == Long.parseLong(rhsStr)) {
						return 0;
					} else if (Long.parseLong(lhsStr) > Long.parseLong(rhsStr)) {
						return -1;
					} else if (Long.parseLong(lhsStr) < Long.parseLong(rhsStr)) {
						return 1;
					}
					return lhsStr.compareTo(rhsStr);
				}
			});
			return fileNames_;
		}
		/**
		 * True only when the name is exactly 8 characters and every character from begin_ on is a
		 * digit: "OP123456" with begin_ 2 passes, "S012345678" fails on length.
		 */
		private boolean checkFileList(String string, int begin_) {

			int digit_num = string.length();

			boolean digit_check = true;
			int point = begin_;
			while (point < digit_num) {
				if (Character.isDigit(string.charAt(point))) {
					++point;
					continue;
				} else {
					digit_check = false;
					break;
				}
			}
			boolean data_length = true;

			if (string.length() != 8)
				data_length = false;

			if (data_length && digit_check) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * For "/a/S012345678.MP4" the slash branch gives "S012345678.MP" (the last character is
		 * dropped), then the dot branch drops the first two characters, giving "12345678".
		 */
		private String getFileNumber(String path_) {

			if (path_.lastIndexOf("/") > 0)
				path_ = path_.substring(path_.lastIndexOf("/") + 1,
						path_.length() - 1);
			if (path_.indexOf(".") > 0)
				path_ = path_.substring(2, path_.indexOf("."));
			return path_;
		}

		@SuppressWarnings("unchecked")
		private String getStringValue(int index) {
			if (index >= arguments.size())
				return "";

			// Takes the first map stored under that argument and its value keyed "0", which is the
			// first unnamed value; a missing key returns null.
			return ((HashMap<String, String>) values.get(arguments.get(index)).toArray()[0]).get("0");
		}

		/**
		 * Empty on success; otherwise the raw result text.
		 */
		public String errorTypeString() {
			if (isOk())
				return "";
			return resultText;
		}

		/**
		 * Like most getters below, returns the first argument's value only when the operation name
		 * matches exactly, else "".
		 */
		public String getActionModeSceneResult() {
			if (operation.equals("GetShootingSceneAct"))
				return getStringValue(0);
			return "";
		}

		public String getActionModeVideoResolutionResult() {
			if (operation.equals("GetVideoRes"))
				return getStringValue(0);
			return "";
		}

		public String getActionModeWideDynamicRangeResult() {
			if (operation.equals("GetWdrEnaAct"))
				return getStringValue(0);
			return "";
		}

		public List<String> getArguments() {
			return arguments;
		}

		@SuppressWarnings("unchecked")
		public String getCameraDeviceResult() {
			// Unlike getStringValue there is no bounds check: with no arguments get(0) throws, and
			// a missing "0" key throws NullPointerException.
			if (operation.equals("GetCameraInfo"))
				return ((HashMap<String, String>) values.get(arguments.get(0)).toArray()[0]).get("0").toString();
			return "";
		}

		public boolean getCheckConnectionResult() {
			// Depends only on the operation name; the result text is not consulted.
			if (operation.equals("CheckConnection"))
				return true;
			return false;
		}

		public String getCircuitModeSceneResult() {
			if (operation.equals("GetShootingSceneCir"))
				return getStringValue(0);
			return "";
		}

		public String getCircuitModeVideoResolutionResult() {
			if (operation.equals("GetCircuitVideoRes"))
				return getStringValue(0);
			return "";
		}

		public String getCircuitModeWideDynamicRangeResult() {
			if (operation.equals("GetWdrEnaCir"))
				return getStringValue(0);
			return "";
		}

		public Date getDateTimeResult() {
			if (operation.equals("GetDateTime")) {
				// Every "T" is removed so the string can match the yyyyMMddHHmmss pattern passed
				// on.
				String dateString = getStringValue(0).replace("T", "");
				return CMUtil.convertToLocalTimezoneDate(dateString, "yyyyMMddHHmmss");
			}
			return null;
		}

		public String getDriveModeEventSensitivityResult() {
			if (operation.equals("GetAccSensitivity"))
				return getStringValue(0);
			return "";
		}
		public String getDriveModeShockDetectSwitchMode() {
			if (operation.equals("GetDriveShockDetectSwitchMode"))
				return getStringValue(0);
			return "";
		}

		public String getDriveModeWideDynamicRangeResult() {
			if (operation.equals("GetWdrEnaDrv"))
				return getStringValue(0);
			return "";
		}

		public String getExposureCompensationResult() {
			if (operation.equals("GetExpoComp"))
				return getStringValue(0);
			return "";
		}

		@SuppressWarnings("unchecked")
		public HashMap<String, String> getFileInfoResult() {
			if (operation.equals("GetFileInfo"))
				return (HashMap<String, String>) values.get(arguments.get(0)).toArray()[0];

			return null;
		}

		@SuppressWarnings("unchecked")
		public List<String> getFileListResult() {
			HashMap<String, String> fileList = null;
			List<String> retList = null;
			if (operation.equals("GetFileList")) {
				retList = new ArrayList<String>();
				// Prefers the FileList argument and falls back to FileInfo; with neither, an empty
				// list is returned.
				if (values.containsKey("FileList"))
					fileList = (HashMap<String, String>) values.get("FileList").toArray()[0];
				else if (values.containsKey("FileInfo"))
					fileList = (HashMap<String, String>) values.get("FileInfo").toArray()[0];

				if (fileList != null) {
					// Expects keys "0" to size-1, as readValue assigns to unnamed values.
					for (int index = 0; index < fileList.size(); ++index) {
						String filePath = fileList.get(String.format(Locale.US, "%d", index));
						String fileName = filePath.substring(
								filePath.lastIndexOf("/") + 1, filePath.length());
						fileName = fileName.substring(0,
								fileName.lastIndexOf("."));

						// A two-character prefix of S0, OP or G_ is exempt from the digit check:
						// "/x/OP123456.MP4" is kept and "/x/AB123456.MP4" dropped.
						int beginPoint = 0;
						if (fileName.startsWith("S0"))
							beginPoint = 2;
						if (fileName.startsWith("OP"))
							beginPoint = 2;
						if (fileName.startsWith("G_"))
							beginPoint = 2;

						if (checkFileList(fileName, beginPoint))
							retList.add(filePath);
					}
				}
			}

			return retList;
		}

		@SuppressWarnings("unchecked")
		public String getFirmwareVersionResult() {
			if (operation.equals("GetCameraInfo"))
				return ((HashMap<String, String>) values.get(arguments.get(1)).toArray()[0]).get("0").toString();

			return "";
		}

		public String getLanguageResult() {
			if (operation.equals("GetLang"))
				return getStringValue(0);
			return "";
		}

		public String getManualRecordingElapsedTimeResult() {
			if (operation.equals("GetRecElapsedTime"))
				return getStringValue(0);
			return "";
		}

		public String getManualRecordingStateResult() {
			if (operation.equals("GetManualRecStat"))
				return getStringValue(0);
			return "";
		}

		public Pair<String, String> getNetworkInfoResult() {
			if (operation.equals("GetNetworkInfo")) {
				// Second element is "" when only one argument was parsed.
				return new Pair<String, String>(getStringValue(0), getStringValue(1));
			}
			return null;
		}

		public String getOperation() {
			return operation;
		}

		public String getOperationModeResult() {
			if (operation.equals("GetOperationMode"))
				return getStringValue(0);
			return "";
		}

		public String getParkingModeEventSensitivityResult() {
			if (operation.equals("GetParkingSensitivity"))
				return getStringValue(0);
			return "";
		}

		public String getParkingModeLEDModeResult() {
			if (operation.equals("GetParkingLEDMode"))
				return getStringValue(0);
			return "";
		}
		public String getParkingModeShockDetectSwitchMode() {
			if (operation.equals("GetParkingShockDetectSwitchMode"))
				return getStringValue(0);
			return "";
		}

		public String getParkingModeTemplateModeResult() {
			if (operation.equals("GetParkingTemplateMode"))
				return getStringValue(0);
			return "";
		}

		public String getParkingModeWaitTimeResult() {
			if (operation.equals("GetParkingWaitTime"))
				return getStringValue(0);
			return "";
		}

		public String getParkingModeWideDynamicRangeResult() {
			if (operation.equals("GetWdrEnaPrk"))
				return getStringValue(0);
			return "";
		}

		public String getPartitionPatternResult() {
			if (operation.equals("GetPartitionPattern"))
				return getStringValue(0);
			return "";
		}

		public String getResult() {
			return resultText;
		}

		public List<String> getSortedFileList() {
			// Copies the filtered list before sorting; for any other operation getFileListResult
			// returns null and the copy constructor throws NullPointerException.
			return SortList(new ArrayList<String>(getFileListResult()));
		}
		public String getSoundLevelResult() {
			if (operation.equals("GetBuzzerLevel"))
				return getStringValue(0);
			return "";
		}
		public String getSoundRecordingResult() {
			if (operation.equals("GetAudioMode"))
				return getStringValue(0);
			return "";
		}

		public Multimap<String, Map<String, String>> getValues() {
			return values;
		}

		public boolean isOk() {
			// Exact, case-sensitive match.
			if (resultText.equals("OK"))
				return true;
			return false;
		}

		public String setCameraModeResult() {
			if (operation.equals("SetCameraMode"))
				return getStringValue(0);
			return "";
		}

		public Pair<String, String> setNetworkInfoResult() {
			// Same pairing as getNetworkInfoResult, for the SetNetworkInfo operation.
			if (operation.equals("SetNetworkInfo")) {
				return new Pair<String, String>(getStringValue(0), getStringValue(1));
			}
			return null;
		}
	}
}
