/*
 * Turns a Card's fields into search strings. obtainCardNameindex builds one lowercase name key.
 * indexCard turns the mobile, Chinese name, English name, company, position, remark and group
 * fields into CardIndex rows, each tagged with a CARD_INDEX_TYPE. In most fields a *_FIRST row
 * holds the whole value, or its full pinyin or abbreviation, while the matching plain row holds
 * suffixes from traverseLetter or traverseWord, so text that begins mid-field also starts some
 * stored string. indexCardSingle ties the pieces together: it stamps the name key onto the card,
 * then replaces that card's stored rows through CardIndexes.
 */
package com.pellezo.card.search;

import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.tool.Pinyin;
import com.yn.framework.system.SystemUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchIndex {

	public static final String TAG = "SearchIndex";

	/**
	 * Joins the parts inside one index string; the pinyin code in indexCardChName uses the char
	 * literal ' ' instead, which gives the same result.
	 */
	public static final String INDEX_WORD_SEPERATOR = " ";

	/**
	 * Pulls the six inputs of the name key off the card, so the card must be non-null.
	 */
	public static String obtainCardNameindex(Card card) {
		return obtainCardNameindex(card.getFirstName(), card.getLastName(),
				card.getEnFirstName(), card.getEnLastName(),
				card.getCompany(), card.getCardtype());
	}
	
	/**
	 * The result is trimmed and lowercased, and is built from the company when cardtype is "2" and
	 * from the person's names otherwise.
	 */
	public static String obtainCardNameindex(String firstName,String lastName,String enFirstName,String enLastName,
			String company,String cardtype){
		String index = null;
		Pinyin pinyin = (Pinyin.getInstance());
		
		// For cardtype "2" the key comes only from the company, and "#" stands in when there is no
		// company.
		if ("2".equals(cardtype)) {
			if(!TextUtils.isEmpty(company)){
				// Several companies are stored joined by "@@@" (see indexCardCompany), so removing
				// the marker runs them together before the lenient pinyin conversion.
				index = Pinyin.getInstance().getPinyinNotStrick(company.replaceAll("@@@", ""));
			}else{
				index = "#";
			}
		}else{
			// Tries getBjxPinyin on the whole last name first; only when that returns null does
			// the code retry with just the first character, then append getPinyin of the remaining
			// characters after a separator.
			String chnamepy = pinyin.getBjxPinyin(lastName);
			if (chnamepy == null && !TextUtils.isEmpty(lastName)) {
				String preStr = lastName.substring(0, 1);
				String postStr = lastName.substring(1);
				String bjx = pinyin.getBjxPinyin(preStr);
				if (bjx != null) {
					chnamepy = bjx + INDEX_WORD_SEPERATOR + pinyin.getPinyin(postStr);
				} else {
					// A null here sends the code to the fallback below, which converts last and
					// first name together.
					chnamepy = null;
				}
			}
			if (!TextUtils.isEmpty(chnamepy)) {
				// The first name is trimmed before conversion, and an empty result adds no
				// separator, so no trailing space is left.
				String chfirstname = TextUtils.isEmpty(firstName) ? "" : pinyin.getPinyin(firstName.trim());
				chnamepy += TextUtils.isEmpty(chfirstname) ? "" : (INDEX_WORD_SEPERATOR + chfirstname);
			} else {
				// Fallback for names that getBjxPinyin cannot resolve: the lenient converter runs
				// on last name followed by first name, with nulls treated as empty.
				chnamepy = pinyin.getPinyinNotStrick((lastName == null ? "" : lastName) + (firstName == null ? "" : firstName));
			}
			// English first and last names are appended raw; when they are empty only separators
			// remain, and the trim below removes them.
			index = chnamepy + INDEX_WORD_SEPERATOR + (enFirstName == null ? "" : enFirstName) + INDEX_WORD_SEPERATOR + (enLastName == null ? "" : enLastName);
		}
		SystemUtil.printlnInfo("index = " + index);
		// Example: pinyin parts "a b" plus English "Tom" and an empty last name give "a b Tom "
		// before this line, and "a b tom" after it.
		return index.trim().toLowerCase();
	}

	/**
	 * Builds every row for one card; the order of the calls below fixes the order of rows in the
	 * returned list.
	 */
	public static List<CardIndex> indexCard(Card card) {
		List<CardIndex> indexes = null;
		// Rows are keyed by card id, so a card without one gets no rows at all.
		if (card != null && !TextUtils.isEmpty(card.getCardid())) {
			indexes = new LinkedList<CardIndex>();
			indexCardMobile(card, indexes);
			indexCardChName(card, indexes);
			indexCardEnName(card, indexes);
			indexCardCompany(card, indexes);
			indexCardPosition(card, indexes);
			indexCardRemark(card, indexes);
			indexCardGroup(card, indexes);
		} else {
			// Collections.emptyList() is immutable, so callers must not add to the list returned
			// for a null or id-less card.
			indexes = Collections.emptyList();
		}
		return indexes;
	}
	
	public static void indexCardSingle(Card card){
		// The name key is set on the card itself first; only the index rows go through CardIndexes
		// below.
		card.setNameindex(obtainCardNameindex(card));//建立名字索引
		List<CardIndex> indexes = indexCard(card);
		// Clearing before inserting replaces the card's old rows instead of adding to them; with
		// the order swapped the new rows would be deleted.
		CardIndexes.clear(JwApplication.getAppContext(), card.getCardid());
		CardIndexes.bulkInsert(JwApplication.getAppContext(), indexes);
	}
	
	/**
	 * Several numbers are stored joined by "@@@"; each one adds to both strings, separated by
	 * spaces.
	 */
	private static void indexCardMobile(Card card, List<CardIndex> indexes) {
		if(!TextUtils.isEmpty(card.getMobile())){
			String cardid = card.getCardid();
			StringBuffer mobilefirst = new StringBuffer();
			StringBuffer mobile = new StringBuffer();
			for (String mob : card.getMobile().split("@@@")) {
				if(mobilefirst.length() > 0){
					mobilefirst.append(INDEX_WORD_SEPERATOR);
				}
				mobilefirst.append(mob);
				if(mobile.length() > 0){
					mobile.append(INDEX_WORD_SEPERATOR);
				}
				// With a limit of 3 each suffix keeps at least four characters; "1234567" gives
				// "234567 34567 4567", and a number of three or fewer characters contributes
				// nothing.
				mobile.append(traverseLetter(mob,3));
			}
			if(mobilefirst.length() > 0){
				indexes.add(new CardIndex(cardid, mobilefirst.toString(),
						CardIndex.CARD_INDEX_TYPE.MOBILE_FIRST));
			}
			if(mobile.length() > 0){
				indexes.add(new CardIndex(cardid, mobile.toString(),
						CardIndex.CARD_INDEX_TYPE.MOBILE));
			}
		}
	}

	/**
	 * 建立名片中文名称的索引
	 * 
	 * @param card
	 * @param indexes
	 */
	private static void indexCardChName(Card card, List<CardIndex> indexes) {
		// Runs only if at least one of last name and first name is non-empty; names holds the
		// trimmed last name followed by the trimmed first name.
		if (!TextUtils.isEmpty(card.getLastName())
				|| !TextUtils.isEmpty(card.getFirstName())) {
			String lastname = card.getLastName();
			String firstname = card.getFirstName();
			String cardid = card.getCardid();

			String names = (TextUtils.isEmpty(lastname) ? "" : lastname.trim())
					+ (TextUtils.isEmpty(firstname) ? "" : firstname.trim());
			// Catches names that were whitespace only, which pass the emptiness check above but
			// trim to nothing.
			if (TextUtils.isEmpty(names)) {
				return ;
			}
			
			String chnamehead = names.toLowerCase().trim();

			// The check covers the whole lowercased name, so a name mixing Chinese with Latin
			// letters counts as not all Chinese.
			boolean allChineses = allChineses(chnamehead);
			
			indexes.add(new CardIndex(cardid, chnamehead,
					CardIndex.CARD_INDEX_TYPE.CH_NAME_FIRST));

			// An all-Chinese name gets character suffixes, so "ABC" yields "BC C"; any other name
			// stores the untrimmed first name as-is, and a null or empty first name adds no
			// CH_NAME row.
			String chname = allChineses ? traverseLetter(chnamehead) : firstname;
			if (!TextUtils.isEmpty(chname)) {
				indexes.add(new CardIndex(cardid, chname,
						CardIndex.CARD_INDEX_TYPE.CH_NAME));
			}
			// Pinyin rows are made only when at least one Chinese character is present; a purely
			// Latin name stops after CH_NAME.
			if (containsChineses(chnamehead)) {
				Pinyin pinyin = (Pinyin.getInstance());
				// Same two-step getBjxPinyin lookup as in obtainCardNameindex: the whole last name
				// first, then the first character plus getPinyin of the rest.
				String  chnamepy = pinyin.getBjxPinyin(lastname);
				if (chnamepy == null && !TextUtils.isEmpty(lastname)) {
					String preStr = lastname.substring(0, 1);
					String postStr = lastname.substring(1);
					String bjx = pinyin.getBjxPinyin(preStr);
					if (bjx != null) {
						chnamepy = bjx + ' ' + pinyin.getPinyin(postStr);
					} else {
						chnamepy = null;
					}
				}
				if (!TextUtils.isEmpty(chnamepy)) {
					// Unlike obtainCardNameindex, the first name is passed untrimmed here.
					String chfirstname = pinyin.getPinyin(card.getFirstName());
					chnamepy += TextUtils.isEmpty(chfirstname) ? ""
							: (' ' + chfirstname);
				} else {
					// Fallback converts the combined lowercased name with getPinyin rather than
					// getPinyinNotStrick.
					chnamepy = pinyin.getPinyin(chnamehead);
				}
				// With no pinyin available the method stops, and the pinyin and abbreviation rows
				// are not added.
				if (TextUtils.isEmpty(chnamepy)) {
					return ;
				}
				 
				// The full pinyin is stored without spaces, so a syllable list such as "zhang san"
				// becomes "zhangsan".
				indexes.add(new CardIndex(cardid, chnamepy.replaceAll(" ", ""),
						CardIndex.CARD_INDEX_TYPE.CH_NAME_PINYIN_FIRST));
				// traverseWord drops the first syllable and joins each remaining tail, so "zhang
				// san feng" yields "sanfeng feng".
				String chnamepyRes = traverseWord(chnamepy);
				if(!TextUtils.isEmpty(chnamepyRes)){
					indexes.add(new CardIndex(cardid, chnamepyRes,
							CardIndex.CARD_INDEX_TYPE.CH_NAME_PINYIN));
					
				}

				 // The abbreviation comes from getPinyinHeadFromPinyin applied to the spaced
				 // pinyin, and its character suffixes make the next row.
				 String chnamepyabb = pinyin.getPinyinHeadFromPinyin(chnamepy);
				 indexes.add(new CardIndex(cardid, chnamepyabb,
				 CardIndex.CARD_INDEX_TYPE.CH_NAME_PINYIN_ABB_FIRST));
				 String chnamepyabbRes = traverseLetter(chnamepyabb);
				 if(!TextUtils.isEmpty(chnamepyabbRes)){
					 indexes.add(new CardIndex(cardid, chnamepyabbRes,
							 CardIndex.CARD_INDEX_TYPE.CH_NAME_PINYIN_ABB));
				 }
				 
			}
		}
	}

	/**
	 * 建立名片英文名称的索引
	 * 
	 * @param card
	 * @param indexes
	 */
	private static void indexCardEnName(Card card, List<CardIndex> indexes) {
		// Runs if any of the three English name parts is set; each part is lowercased and trimmed,
		// and missing parts become "".
		if (!TextUtils.isEmpty(card.getEnFirstName())
				|| !TextUtils.isEmpty(card.getEnMiddleName())
				|| !TextUtils.isEmpty(card.getEnLastName())) {
			String cardid = card.getCardid();
			String enfirstname = TextUtils.isEmpty(card.getEnFirstName()) ? ""
					: card.getEnFirstName().toLowerCase().trim();
			String enmiddlename = TextUtils.isEmpty(card.getEnMiddleName()) ? ""
					: card.getEnMiddleName().toLowerCase().trim();
			String enlastname = TextUtils.isEmpty(card.getEnLastName()) ? ""
					: card.getEnLastName().toLowerCase().trim();

			StringBuffer ennamefirst = new StringBuffer(); // first+middle+last
			StringBuffer enname = new StringBuffer(); // last only
			StringBuffer ennameabbfirst = new StringBuffer();
			StringBuffer ennameabb = new StringBuffer();

			// 是否有中间名
			boolean half = !TextUtils.isEmpty(enmiddlename);
			
			// Example with first "john", middle "paul", last "smith": EN_NAME_FIRST becomes
			// "johnpaulsmith smithjohn johnsmith", EN_NAME becomes "smith paulsmith",
			// EN_NAME_ABB_FIRST becomes "js jps", and EN_NAME_ABB becomes "ps".
			ennamefirst.append(enfirstname + enmiddlename + enlastname);
			ennamefirst.append(INDEX_WORD_SEPERATOR)
					.append(enlastname + enfirstname);
			enname.append(enlastname);
			ennameabbfirst.append(getAbb(enfirstname) + getAbb(enlastname));
			// Without a middle name, "john smith" gives "johnsmith smithjohn", "smith" and "js",
			// and no EN_NAME_ABB row is added.
			if (half) {
				ennamefirst.append(INDEX_WORD_SEPERATOR).append(
						enfirstname + enlastname); // 不跟中间名
				enname.append(INDEX_WORD_SEPERATOR).append(
						enmiddlename + enlastname);
				ennameabbfirst.append(INDEX_WORD_SEPERATOR).append(
						getAbb(enfirstname) + getAbb(enmiddlename)
								+ getAbb(enlastname));
				ennameabb.append(getAbb(enmiddlename) + getAbb(enlastname));
			}
			// A separator is always appended to ennamefirst above, so this row is added even when
			// only the middle name is set.
			if(ennamefirst.length() > 0){
				indexes.add(new CardIndex(cardid, ennamefirst.toString(),
						CardIndex.CARD_INDEX_TYPE.EN_NAME_FIRST));
			}
			if(enname.length() > 0){
				indexes.add(new CardIndex(cardid, enname.toString(),
						CardIndex.CARD_INDEX_TYPE.EN_NAME));
			}
			if(ennameabbfirst.length() > 0){
				indexes.add(new CardIndex(cardid, ennameabbfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.EN_NAME_ABB_FIRST));
			}
			if(ennameabb.length() > 0){
				indexes.add(new CardIndex(cardid, ennameabb.toString(),
						CardIndex.CARD_INDEX_TYPE.EN_NAME_ABB));
			}
		}
	}

	/**
	 * 建立公司名索引，多个公司名以@@@分隔
	 * 
	 * @param card
	 * @param indexes
	 */
	private static void indexCardCompany(Card card, List<CardIndex> indexes) {
		// Each company separated by "@@@" is lowercased, trimmed and processed on its own; its
		// results are joined by spaces in six parallel buffers, one per row type.
		if (!TextUtils.isEmpty(card.getCompany())) {
			Pinyin pinyin = (Pinyin.getInstance());
			String cardid = card.getCardid();
			String companyStr = card.getCompany().toLowerCase().trim();
			StringBuffer companyfirst = new StringBuffer(); // 公司名
			StringBuffer companypyfirst = new StringBuffer(); // 公司名全拼
			StringBuffer companyabbFirst = new StringBuffer(); // 公司名首字母缩写
			StringBuffer company = new StringBuffer(); // 公司名后缀
			StringBuffer companypy = new StringBuffer(); // 公司名全拼后缀
			StringBuffer companyabb = new StringBuffer(); // 公司名首字母缩写后缀
			for (String companies : companyStr.split("@@@")) {
				// Empty pieces, such as those from "@@@" at the start or doubled markers, are
				// skipped.
				if (TextUtils.isEmpty(companies)){
					continue;
				}
				companies = companies.trim();
				if(companyfirst.length() > 0){
					companyfirst.append(INDEX_WORD_SEPERATOR);
				}
				companyfirst.append(companies);
				String s;
				// All-Chinese names get character suffixes, and any other name gets word tails;
				// "acme rocket co" gives "rocketco co".
				boolean isAllChineses = allChineses(companies);
				if(isAllChineses)
					s = traverseLetter(companies);
				else
					s = traverseWord(companies);
				if(!TextUtils.isEmpty(s)){
					if(company.length() > 0){
						company.append(INDEX_WORD_SEPERATOR);
					}
					company.append(s);
				}
				// Any Chinese character adds the full pinyin, its word tails, the
				// getPinyinHeadFromPinyin abbreviation and that abbreviation's suffixes.
				if(containsChineses(companies)){ //包含中文特殊处理
					String comppy = pinyin.getPinyin(companies);
					
					if(!TextUtils.isEmpty(comppy)){
						if(companypyfirst.length() > 0){
							companypyfirst.append(INDEX_WORD_SEPERATOR);
						}
						companypyfirst.append(comppy.replace(" ", ""));
						if(companypy.length() > 0){
							companypy.append(INDEX_WORD_SEPERATOR);
						}
						companypy.append(traverseWord(comppy));
						String compabb = pinyin.getPinyinHeadFromPinyin(comppy);
						if(companyabbFirst.length() > 0){
							companyabbFirst.append(INDEX_WORD_SEPERATOR);
						}
						companyabbFirst.append(compabb);
						if(companyabb.length() > 0){
							companyabb.append(INDEX_WORD_SEPERATOR);
						}
						companyabb.append(traverseLetter(compabb));
					}
				}
				// A name that is not all Chinese also gets word initials from getAbb, so mixed
				// text can add two abbreviations; "acme rocket co" adds "arc" and suffixes "rc c".
				if(!isAllChineses){ //不全是中文模式
					String compabb = getAbb(companies);
					if(!TextUtils.isEmpty(compabb)){
						if(companyabbFirst.length() > 0){
							companyabbFirst.append(INDEX_WORD_SEPERATOR);
						}
						companyabbFirst.append(compabb);
						if(companyabb.length() > 0){
							companyabb.append(INDEX_WORD_SEPERATOR);
						}
						companyabb.append(traverseLetter(compabb));					
					}
				}
			}
			// Rows are added only for non-empty buffers, with the three *_FIRST rows before the
			// suffix rows.
			if (companyfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, companyfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY_FIRST));
			}
			if (companypyfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, companypyfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY_PINYIN_FIRST));
			}
			if (companyabbFirst.length() > 0) {
				indexes.add(new CardIndex(cardid, companyabbFirst.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY_ABB_FIRST));
			}
			if (company.length() > 0) {
				indexes.add(new CardIndex(cardid, company.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY));
			}
			if (companypy.length() > 0) {
				indexes.add(new CardIndex(cardid, companypy.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY_PINYIN));
			}
			if (companyabb.length() > 0) {
				indexes.add(new CardIndex(cardid, companyabb.toString(),
						CardIndex.CARD_INDEX_TYPE.COMPANY_ABB));
			}
		}

	}

	/**
	 * 建立职位索引，多个职位以@@@分隔
	 * 
	 * @param card
	 * @param indexes
	 */
	private static void indexCardPosition(Card card, List<CardIndex> indexes) {
		// Same scheme as indexCardCompany, using "@@@"-separated positions and the POSITION types.
		if (!TextUtils.isEmpty(card.getPosition())) {
			Pinyin pinyin = (Pinyin.getInstance());
			String cardid = card.getCardid();
			String positionStr = card.getPosition().toLowerCase().trim();
			StringBuffer positionfirst = new StringBuffer(); // 职位名
			StringBuffer positionpyfirst = new StringBuffer(); // 职位名全拼
			StringBuffer positionabbFirst = new StringBuffer(); // 职位名首字母缩写
			StringBuffer position = new StringBuffer(); // 职位名后缀
			StringBuffer positionpy = new StringBuffer(); // 职位名全拼后缀
			StringBuffer positionabb = new StringBuffer(); // 职位名首字母缩写后缀
			for (String positions : positionStr.split("@@@")) {
				if (TextUtils.isEmpty(positions)){
					continue;
				}
				positions = positions.trim();
				if(positionfirst.length() > 0){
					positionfirst.append(INDEX_WORD_SEPERATOR);
				}
				positionfirst.append(positions);
				boolean isAllChineses = allChineses(positions);
				// Unlike company names, positions always get character suffixes, even Latin ones,
				// so "ceo" gives "eo o"; isAllChineses only controls the abbreviation branch
				// below.
				String s = traverseLetter(positions);
				if(!TextUtils.isEmpty(s)){
					if(position.length() > 0){
						position.append(INDEX_WORD_SEPERATOR);
					}
					position.append(s);
				}

				if(containsChineses(positions)){ //包含中文特殊处理
					String comppy = pinyin.getPinyin(positions);
					
					if(!TextUtils.isEmpty(comppy)){
						if(positionpyfirst.length() > 0){
							positionpyfirst.append(INDEX_WORD_SEPERATOR);
						}
						positionpyfirst.append(comppy.replace(" ", ""));
						if(positionpy.length() > 0){
							positionpy.append(INDEX_WORD_SEPERATOR);
						}
						positionpy.append(traverseWord(comppy));
						
						//处理缩写
						String compabb = pinyin.getPinyinHeadFromPinyin(comppy);
						if(positionabbFirst.length() > 0){
							positionabbFirst.append(INDEX_WORD_SEPERATOR);
						}
						positionabbFirst.append(compabb);
						
						if(positionabb.length() > 0){
							positionabb.append(INDEX_WORD_SEPERATOR);
						}
						positionabb.append(traverseLetter(compabb));
					}
				}
				if(!isAllChineses){ //不全是中文模式
					String compabb = getAbb(positions);
					if(!TextUtils.isEmpty(compabb)){
						if(positionabbFirst.length() > 0){
							positionabbFirst.append(INDEX_WORD_SEPERATOR);
						}
						positionabbFirst.append(compabb);
						if(positionabb.length() > 0){
							positionabb.append(INDEX_WORD_SEPERATOR);
						}
						positionabb.append(traverseLetter(compabb));
					}
				}
			}
			if (positionfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, positionfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION_FIRST));
			}
			if (positionpyfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, positionpyfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION_PINYIN_FIRST));
			}
			if (positionabbFirst.length() > 0) {
				indexes.add(new CardIndex(cardid, positionabbFirst.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION_ABB_FIRST));
			}
			if (position.length() > 0) {
				indexes.add(new CardIndex(cardid, position.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION));
			}
			if (positionpy.length() > 0) {
				indexes.add(new CardIndex(cardid, positionpy.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION_PINYIN));
			}
			if (positionabb.length() > 0) {
				indexes.add(new CardIndex(cardid, positionabb.toString(),
						CardIndex.CARD_INDEX_TYPE.POSITION_ABB));
			}
		}

	}

	/**
	 * 建立备注索引
	 * 
	 * @param card
	 * @param indexes
	 */
	private static void indexCardRemark(Card card, List<CardIndex> indexes) {
		// Indexes the remark as one value, without splitting on "@@@"; otherwise it follows the
		// position scheme and uses the REMARK types.
		if (!TextUtils.isEmpty(card.getRemark())) {
			Pinyin pinyin = (Pinyin.getInstance());
			String cardid = card.getCardid();
			String filedStr = card.getRemark().toLowerCase().trim();
			StringBuffer filedfirst = new StringBuffer(); // 原字段
			StringBuffer filedpyfirst = new StringBuffer(); // 原字段全拼
			StringBuffer filedabbFirst = new StringBuffer(); // 原字段首字母缩写
			StringBuffer filed = new StringBuffer(); // 原字段后缀
			StringBuffer filedpy = new StringBuffer(); // 原字段全拼后缀
			StringBuffer filedabb = new StringBuffer(); // 原字段首字母缩写后缀
			
			String word = filedStr;
			// A remark of whitespace only passes the check above but trims to empty here, so it
			// produces no rows.
			if (TextUtils.isEmpty(word)){
				return ;
			}
			word = word.trim();
			if(filedfirst.length() > 0){
				filedfirst.append(INDEX_WORD_SEPERATOR);
			}
			filedfirst.append(word);
			boolean isAllChineses = allChineses(word);
			// Character suffixes of the whole remark, spaces included, so "ab cd" gives "b cd  cd
			// cd d".
			String s = traverseLetter(word);
			if(!TextUtils.isEmpty(s)){
				if(filed.length() > 0){
					filed.append(INDEX_WORD_SEPERATOR);
				}
				filed.append(s);
			}

			if(containsChineses(word)){ //包含中文特殊处理
				String comppy = pinyin.getPinyin(word);
				
				if(!TextUtils.isEmpty(comppy)){
					if(filedpyfirst.length() > 0){
						filedpyfirst.append(INDEX_WORD_SEPERATOR);
					}
					filedpyfirst.append(comppy.replace(" ", ""));
					if(filedpy.length() > 0){
						filedpy.append(INDEX_WORD_SEPERATOR);
					}
					filedpy.append(traverseWord(comppy));
					
					//处理缩写
					String compabb = pinyin.getPinyinHeadFromPinyin(comppy);
					if(filedabbFirst.length() > 0){
						filedabbFirst.append(INDEX_WORD_SEPERATOR);
					}
					filedabbFirst.append(compabb);
					
					if(filedabb.length() > 0){
						filedabb.append(INDEX_WORD_SEPERATOR);
					}
					filedabb.append(traverseLetter(compabb));
				}
			}
			// Latin or mixed remarks add getAbb initials, so "ab cd" adds "ac" and the suffix row
			// "c".
			if(!isAllChineses){ //不全是中文模式=字母
				String compabb = getAbb(word);
				if(!TextUtils.isEmpty(compabb)){
					if(filedabbFirst.length() > 0){
						filedabbFirst.append(INDEX_WORD_SEPERATOR);
					}
					filedabbFirst.append(compabb);
					if(filedabb.length() > 0){
						filedabb.append(INDEX_WORD_SEPERATOR);
					}
					filedabb.append(traverseLetter(compabb));
				}
			}
			if (filedfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK_FIRST));
			}
			if (filedpyfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedpyfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK_PINYIN_FIRST));
			}
			if (filedabbFirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedabbFirst.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK_ABB_FIRST));
			}
			if (filed.length() > 0) {
				indexes.add(new CardIndex(cardid, filed.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK));
			}
			if (filedpy.length() > 0) {
				indexes.add(new CardIndex(cardid, filedpy.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK_PINYIN));
			}
			if (filedabb.length() > 0) {
				indexes.add(new CardIndex(cardid, filedabb.toString(),
						CardIndex.CARD_INDEX_TYPE.REMARK_ABB));
			}
		}

	}

	/**
	 * 建立组名索引
	 * @param card
	 * @param indexes
	 */
	private static void indexCardGroup(Card card, List<CardIndex> indexes) {
		// Group name counterpart of indexCardRemark: the whole lowercased name is one value, and
		// the rows are tagged with the GROUP types.
		if (!TextUtils.isEmpty(card.getGroupName())) {
			Pinyin pinyin = (Pinyin.getInstance());
			String cardid = card.getCardid();
			String filedStr = card.getGroupName().toLowerCase().trim();
			StringBuilder filedfirst = new StringBuilder(); // 原字段
			StringBuilder filedpyfirst = new StringBuilder(); // 原字段全拼
			StringBuilder filedabbFirst = new StringBuilder(); // 原字段首字母缩写
			StringBuilder filed = new StringBuilder(); // 原字段后缀
			StringBuilder filedpy = new StringBuilder(); // 原字段全拼后缀
			StringBuilder filedabb = new StringBuilder(); // 原字段首字母缩写后缀
			
			String word = filedStr;
			// Group names of whitespace only end here with no rows.
			if (TextUtils.isEmpty(word)){
				return ;
			}
			word = word.trim();
			if(filedfirst.length() > 0){
				filedfirst.append(INDEX_WORD_SEPERATOR);
			}
			filedfirst.append(word);
			boolean isAllChineses = allChineses(word);
			String s = traverseLetter(word);
			if(!TextUtils.isEmpty(s)){
				if(filed.length() > 0){
					filed.append(INDEX_WORD_SEPERATOR);
				}
				filed.append(s);
			}

			// For a Chinese group name, such as an all-Chinese one, only this branch adds
			// abbreviations, because the getAbb branch below is skipped.
			if(containsChineses(word)){ //包含中文特殊处理
				String comppy = pinyin.getPinyin(word);
				
				if(!TextUtils.isEmpty(comppy)){
					if(filedpyfirst.length() > 0){
						filedpyfirst.append(INDEX_WORD_SEPERATOR);
					}
					filedpyfirst.append(comppy.replace(" ", ""));
					if(filedpy.length() > 0){
						filedpy.append(INDEX_WORD_SEPERATOR);
					}
					filedpy.append(traverseWord(comppy));
					
					//处理缩写
					String compabb = pinyin.getPinyinHeadFromPinyin(comppy);
					if(filedabbFirst.length() > 0){
						filedabbFirst.append(INDEX_WORD_SEPERATOR);
					}
					filedabbFirst.append(compabb);
					
					if(filedabb.length() > 0){
						filedabb.append(INDEX_WORD_SEPERATOR);
					}
					filedabb.append(traverseLetter(compabb));
				}
			}
			if(!isAllChineses){ //不全是中文模式=字母
				String compabb = getAbb(word);
				if(!TextUtils.isEmpty(compabb)){
					if(filedabbFirst.length() > 0){
						filedabbFirst.append(INDEX_WORD_SEPERATOR);
					}
					filedabbFirst.append(compabb);
					if(filedabb.length() > 0){
						filedabb.append(INDEX_WORD_SEPERATOR);
					}
					filedabb.append(traverseLetter(compabb));
				}
			}
			if (filedfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP_FIRST));
			}
			if (filedpyfirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedpyfirst.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP_PINYIN_FIRST));
			}
			if (filedabbFirst.length() > 0) {
				indexes.add(new CardIndex(cardid, filedabbFirst.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP_ABB_FIRST));
			}
			if (filed.length() > 0) {
				indexes.add(new CardIndex(cardid, filed.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP));
			}
			if (filedpy.length() > 0) {
				indexes.add(new CardIndex(cardid, filedpy.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP_PINYIN));
			}
			if (filedabb.length() > 0) {
				indexes.add(new CardIndex(cardid, filedabb.toString(),
						CardIndex.CARD_INDEX_TYPE.GROUP_ABB));
			}
		}
	}
	
	/**
	 * A limit of 0 keeps every proper suffix, down to the last single character.
	 */
	private static String traverseLetter(String str){
		return traverseLetter(str, 0);
	}
	
	/**
	 * 例如给出012345 则为 12345 2345 345 45 5，limit为末尾不参与的字符数
	 * @param str
	 * @param limit
	 * @return
	 */
	private static String traverseLetter(String str,int limit){
		// A null string, a negative limit, or a string shorter than limit gives "", and so does a
		// string whose length equals limit, because the loop does not run.
		if (str == null || str.length() < limit || limit < 0) {
			return "";
		}
		StringBuffer string = new StringBuffer();
		int len = str.length() - limit ;
		// Starts at 1, so the full string is never included; "12345678" with limit 3 gives len 5
		// and "2345678 345678 45678 5678".
		for (int i = 1; i < len; ++i) {
			if(string.length() > 0){
				string.append(' ');
			}
			string.append(str.substring(i));
		}
		return string.toString();
	}
	
	/**
	 * Returns "" for null or empty input; for each space it keeps the text after it with the
	 * spaces removed, so the first word never appears on its own.
	 */
	private static String traverseWord(String str){
		if (!TextUtils.isEmpty(str)) {
			StringBuffer wordBf = new StringBuffer();
			int index;
			while ((index = str.indexOf(' ')) != -1) {
				if(wordBf.length() > 0){
					wordBf.append(' ');
				}
				// str shrinks on every pass, so the loop ends once no space remains; "a b c"
				// yields "bc c".
				str = str.substring(index + 1);
				wordBf.append(str.replaceAll(" ", ""));
			}
			return wordBf.toString();
		}
		return "";
	}

	public static boolean containsChineses(String keystring) {
		return keystring.matches("(?s).*[\u4e00-\u9fa5]+.*");
	}

	public static boolean allChineses(String keystring) {
		// True only when every character is in that range; an empty string returns false because
		// the pattern needs at least one character.
		return keystring.matches("[\u4e00-\u9fa5]+");
	}

	/**
	 * 取得字符串中所有单词的首字母，例如United Nations=UN
	 * 
	 * @param str
	 * @return
	 */
	public static String getAbb(String str) {
		if (!TextUtils.isEmpty(str)) {
			StringBuffer abb = new StringBuffer();
			// Splits on pipes, spaces, asterisks, hyphens, backslashes and parentheses; empty
			// pieces from repeated delimiters are skipped, so "mary-ann  lee" gives "mal".
			String[] words = str.split("[| *\\-\\\\(\\\\)]");
			for (String s : words) {
				if (!TextUtils.isEmpty(s)){
					abb.append(s.charAt(0));
				}
			}
			return abb.toString();
		}
		return "";
	}

}
