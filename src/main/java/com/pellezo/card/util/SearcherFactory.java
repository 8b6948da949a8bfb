/*
 * Builds ordered lists of predicates that test whether a Card or a ResponseCollectMyBean matches a
 * search string. Each static obtain method creates a throwaway SearcherFactory because the
 * matchers are inner classes and need an enclosing instance; that instance holds no state. Each
 * matcher reads one or a few fields of the item and returns false when a field is null or empty.
 * Otherwise it tests by prefix, by substring, by a match right after a "@@@" marker, or by
 * checking the match position against a space-separated offset list. Callers pass the item and the
 * search text to ISearcher.contains.
 */
package com.pellezo.card.util;

import android.text.TextUtils;

import com.pellezo.card.entity.Card;
import com.pellezo.card.http.model.ResponseCollectMyBean;
import com.pellezo.card.tool.Tool;

import java.util.ArrayList;
import java.util.List;

public class SearcherFactory {

	/**
	 * Six matchers on name, company and position: the three prefix matchers come first, then the
	 * three substring matchers on the same fields.
	 */
	public static List<ISearcher<Card>>  obtainAllChSearcher() {
		SearcherFactory sf = new SearcherFactory();
		List<ISearcher<Card>> searcherList = new ArrayList<ISearcher<Card>>(8);
		searcherList.add(sf.new FirstNameSearcher());
		searcherList.add(sf.new FirstCompanySearcher());
		searcherList.add(sf.new FirstPositionSearcher());
		searcherList.add(sf.new NameSearcher());
		searcherList.add(sf.new CompanySearcher());
		searcherList.add(sf.new PositionSearcher());
		return searcherList;
	}
	
	/**
	 * Eighteen matchers in a fixed order: the two mobile-number matchers, then prefix or "@@@"
	 * matchers on the Ch, En and Abb fields, then substring and offset matchers on the same
	 * fields.
	 */
	public static List<ISearcher<Card>> obtainAllEnSearcher() {
		SearcherFactory sf = new SearcherFactory();
		List<ISearcher<Card>> searcherList = new ArrayList<ISearcher<Card>>(14);
		searcherList.add(sf.new NumberFisrtMobileSearcher());
		searcherList.add(sf.new NumberMobileSearcher());
		searcherList.add(sf.new ChFirstNameSearcher());
		searcherList.add(sf.new EnFirstNameSearcher());
		searcherList.add(sf.new ChAbbFirstNameSearcher());
		searcherList.add(sf.new EnAbbFirstNameSearcher());
		searcherList.add(sf.new ChFirstCompanySearcher());
		searcherList.add(sf.new ChAbbFirstCompanySearcher());
		searcherList.add(sf.new ChFirstPositionSearcher());
		searcherList.add(sf.new ChAbbFirstPositionSearcher());
		searcherList.add(sf.new ChNameSearcher());
		searcherList.add(sf.new EnNameSearcher());
		searcherList.add(sf.new ChAbbNameSearcher());
		searcherList.add(sf.new EnAbbNameSearcher());
		searcherList.add(sf.new ChCompanySearcher());
		searcherList.add(sf.new ChAbbCompanySearcher());
		searcherList.add(sf.new ChPositionSearcher());
		searcherList.add(sf.new ChAbbPositionSearcher());
		return searcherList;
	}
	
	/**
	 * Returns an empty list, so a caller iterating it finds no match for any card.
	 */
	public static List<ISearcher<Card>> obtainAllNumberSearcher() {
		SearcherFactory sf = new SearcherFactory();
		List<ISearcher<Card>> searcherList = new ArrayList<ISearcher<Card>>(12);
		return searcherList;
	}
	
	/**
	 * Three substring matchers over a collected item's name, company and title.
	 */
	public static List<ISearcher<ResponseCollectMyBean>> obtainAllChCollectSearcher() {
		SearcherFactory sf = new SearcherFactory();
		List<ISearcher<ResponseCollectMyBean>> searcherList = new ArrayList<ISearcher<ResponseCollectMyBean>>(8);
		searcherList.add(sf.new ChNameCollectSearcher());
		searcherList.add(sf.new ChCompanyCollectSearcher());
		searcherList.add(sf.new ChPositionCollectSearcher());
		return searcherList;
	}
	
	/**
	 * Returns an empty list, so no collected item matches through it.
	 */
	public static List<ISearcher<ResponseCollectMyBean>> obtainAllEnCollectSearcher() {
		SearcherFactory sf = new SearcherFactory();
		List<ISearcher<ResponseCollectMyBean>> searcherList = new ArrayList<ISearcher<ResponseCollectMyBean>>(14);
		return searcherList;
	}
	
	
	public class FirstNameSearcher implements ISearcher<Card>{
		/**
		 * Matches only when the name begins with search; "Ann" matches the search "An" but not
		 * "nn".
		 */
		public boolean contains(Card card, String search) {
			String name = card.getName();
			return !TextUtils.isEmpty(name) && name.startsWith(search) ;
		}
	}
	
	public class FirstCompanySearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String company = card.getCompany();
			return !TextUtils.isEmpty(company) 
					&& (company.startsWith(search) || 	company.contains("@@@" + search)) ;
		} 
	}
	
	public  class FirstPositionSearcher implements ISearcher<Card>{
		/**
		 * Same rule as the company prefix matcher, applied to the position field.
		 */
		public boolean contains(Card card, String search) {
			String position = card.getPosition();
			return !TextUtils.isEmpty(position) 
					&& ( position.startsWith(search) ||  position.contains("@@@" + search));
		}
	}
	
	public  class NameSearcher implements ISearcher<Card> {
		 /**
		  * Plain substring test, so a match may start at any point in the name.
		  */
		 public boolean contains(Card card, String search) {
			 String name = card.getName();
			 return  !TextUtils.isEmpty(name) && name.contains(search) ;
         }
	}
	
	public  class CompanySearcher implements ISearcher<Card> {
		 public boolean contains(Card card, String search) {
			 String company = card.getCompany();
			 return  !TextUtils.isEmpty(company) && company.contains(search) ;
		}
	}
	
	public  class PositionSearcher implements ISearcher<Card> {
		 public boolean contains(Card card, String search) {
			 String position = card.getPosition();
			 return  !TextUtils.isEmpty(position) && position.contains(search) ;
        }
	}

	public class ChFirstNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChname();
			return !TextUtils.isEmpty(name) && name.startsWith(search) ;
		}
	}

	/**
	 * Tries three strings: enName as stored, and the first and last names combined in both orders
	 * and lowercased. A match at the start of any one of them is enough.
	 */
	public class EnFirstNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String enName = card.getEnName();
			String enAll = Tool.combineStrings(card.getEnFirstName(), card.getEnLastName()).toLowerCase();
			String enAllTraverse = Tool.combineStrings(card.getEnLastName(), card.getEnFirstName()).toLowerCase();
			// Because && binds tighter than ||, each emptiness check guards only its own
			// startsWith. Search is used as given, so a search with capitals can only match
			// enName, which is not lowercased.
			return !TextUtils.isEmpty(enName) && enName.startsWith(search)
					|| !TextUtils.isEmpty(enAll) && enAll.startsWith(search)
					|| !TextUtils.isEmpty(enAllTraverse) && enAllTraverse.startsWith(search);
		}
	}

	/**
	 * Prefix test on the Chnamehead field.
	 */
	public class ChAbbFirstNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChnamehead();
			return !TextUtils.isEmpty(name) && name.startsWith(search) ;
		}
	}

	/**
	 * Prefix test on the Ennamehead field.
	 */
	public class EnAbbFirstNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getEnnamehead();
			return !TextUtils.isEmpty(name) && name.startsWith(search) ;
		}
	}

	public class ChFirstCompanySearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String company = card.getChCompany();
			return !TextUtils.isEmpty(company) && company.contains("@@@" + search);
		}
	}

	/**
	 * Only a match right after "@@@" counts, this time in the Chcompanyhead field.
	 */
	public class ChAbbFirstCompanySearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChcompanyhead();
			return !TextUtils.isEmpty(name) && name.contains("@@@" + search) ;
		}
	}

	/**
	 * Only a match right after "@@@" in the PositonPY field counts.
	 */
	public class ChFirstPositionSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getPositonPY();
			return !TextUtils.isEmpty(name) && name.contains("@@@" + search) ;
		}
	}

	/**
	 * Only a match right after "@@@" in the Chpositionhead field counts.
	 */
	public class ChAbbFirstPositionSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChpositionhead();
			return !TextUtils.isEmpty(name) && name.contains("@@@" + search) ;
		}
	}

	public class ChNameSearcher implements ISearcher<Card>{
		/**
		 * Finds where search first occurs in Chname and requires that index to appear in the
		 * offset string between spaces. For example, name "abcd" with search "cd" gives 2, which
		 * matches when the offset contains " 2 ". If search is absent, indexOf gives -1 and the
		 * check looks for " -1 ".
		 */
		public boolean contains(Card card, String search) {
			String name = card.getChname();
			String offset = card.getChnameheadoffset();
			return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(offset) && offset.contains(" " + name.indexOf(search) + " ");
		}
	}

	public class EnNameSearcher implements ISearcher<Card>{
		/**
		 * Substring test on enName without lowercasing.
		 */
		public boolean contains(Card card, String search) {
			String name = card.getEnName();
			return !TextUtils.isEmpty(name) && name.contains(search);
		}
	}

	public class ChAbbNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChnamehead();
			return !TextUtils.isEmpty(name) && name.contains(search) ;
		}
	}

	public class EnAbbNameSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getEnnamehead();
			return !TextUtils.isEmpty(name) && name.contains(search) ;
		}
	}

	/**
	 * Same index-in-offset test as ChNameSearcher, using ChCompany and Companyheadoffset.
	 */
	public class ChCompanySearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChCompany();
			String offset = card.getCompanyheadoffset();
			return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(offset) && offset.contains(" " + name.indexOf(search) + " ");
		}
	}

	public class ChAbbCompanySearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChcompanyhead();
			return !TextUtils.isEmpty(name) && name.contains(search) ;
		}
	}

	/**
	 * Same index-in-offset test, using PositonPY and Positionheadoffset.
	 */
	public class ChPositionSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getPositonPY();
			String offset = card.getPositionheadoffset();
			return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(offset) && offset.contains(" " + name.indexOf(search) + " ");
		}
	}

	public class ChAbbPositionSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String name = card.getChpositionhead();
			return !TextUtils.isEmpty(name) && name.contains(search) ;
		}
	}

	public class ChNameCollectSearcher implements ISearcher<ResponseCollectMyBean>{
		public boolean contains(ResponseCollectMyBean card, String search) {
			String name = card.getName();
			return !TextUtils.isEmpty(name) && name.contains(search);
		}
	}

	public class ChCompanyCollectSearcher implements ISearcher<ResponseCollectMyBean>{
		public boolean contains(ResponseCollectMyBean card, String search) {
			String name = card.getCompany();
			return !TextUtils.isEmpty(name) && name.contains(search);
		}
	}

	public class ChPositionCollectSearcher implements ISearcher<ResponseCollectMyBean>{
		public boolean contains(ResponseCollectMyBean card, String search) {
			String name = card.getTitle();
			return !TextUtils.isEmpty(name) && name.contains(search);
		}
	}

	/**
	 * Prefix test on the collected item's name.
	 */
	public class ChAbbFirstNameCollectSearcher implements ISearcher<ResponseCollectMyBean>{
		public boolean contains(ResponseCollectMyBean card, String search) {
			String name = card.getName();
			return !TextUtils.isEmpty(name) && name.startsWith(search) ;
		}
	}
	
	/** Mobile numbers are only searched once at least 4 digits are entered. */
	public class NumberMobileSearcher implements ISearcher<Card>{
		/**
		 * Search must be non-null because its length is read. With three characters the result is
		 * false even when the number contains them.
		 */
		public boolean contains(Card card, String search) {
			String mobile = card.getMobile();
			return !TextUtils.isEmpty(mobile)&&  search.length() >= 4 && mobile.contains(search);
		}
	}
	/**
	 * Needs the same four-character minimum, then matches at the start of the mobile field or
	 * right after a "@@@" marker.
	 */
	public class NumberFisrtMobileSearcher implements ISearcher<Card>{
		public boolean contains(Card card, String search) {
			String mobile = card.getMobile();
			return !TextUtils.isEmpty(mobile) && search.length() >= 4  && (mobile.startsWith(search) || mobile.contains("@@@" + search));
		}
	}

	/**
	 * Returns true when the item matches search. Every implementation here returns false for a
	 * null or empty field, and none guards a null search.
	 */
	public interface ISearcher<T> {
		boolean contains(T item, String search);
	}
}
