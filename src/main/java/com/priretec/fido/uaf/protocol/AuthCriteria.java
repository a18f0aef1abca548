package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;

import java.util.ArrayList;

public class AuthCriteria {
	private ArrayList<MatchCriteria> criteria;

	public AuthCriteria() {
		criteria = new ArrayList<MatchCriteria>();
	}

	/**
	 * Keeps the caller's list itself, not a copy. Later changes to critList show up here.
	 */
	public AuthCriteria(ArrayList<MatchCriteria> critList) {
		criteria = critList;
	}

	/**
	 * Copies the elements into a new list. A null array throws NullPointerException.
	 */
	public AuthCriteria(MatchCriteria[] criteria) {
		this.criteria = new ArrayList<MatchCriteria>();
		for (MatchCriteria criterion : criteria) {
			this.criteria.add(criterion);
		}
	}

	/**
	 * @brief AuthCriteriaArray 추가
	 * @param matchCriteria	AuthCriteria
	 */
	public void add(MatchCriteria matchCriteria) {
		criteria.add(matchCriteria);
	}

	/**
	 * @brief AuthCriteriaArray 삭제
	 * @param matchCriteria AuthCriteria
	 */
	public void remove(MatchCriteria matchCriteria) {
		criteria.remove(matchCriteria);
	}

	/**
	 * @brief index에 해당하는 AuthCriteria을 가져오는 함수이다.
	 * @param index index
	 * @return index에 해당하는 AuthCriteria
	 */
	public MatchCriteria get(int index) {
		return criteria.get(index);
	}

	/**
	 * @brief AuthCriteria 리스트의 개수를 리턴한다.
	 * @return 갯수
	 */
	public int size() {
		return criteria.size();
	}

	/**
	 * @brief AuthCriteria 리스트가 비어있는지 확인한다.
	 * @return AuthCriteria 리스트가 비어있으면 true, 아니면 false
	 */
	public boolean isEmpty() {
		return criteria.isEmpty();
	}

	/**
	 * @brief ArrayList<MatchCriteria>을 MatchCriteria[]으로 변경해서 리턴하는 함수이다.
	 * @return AuthCriteriaArray
	 */
	public MatchCriteria[] toArray() {
		return criteria.toArray(new MatchCriteria[criteria.size()]);
	}

	/**
	 * Returns the live list, so edits made through it change this object.
	 */
	public ArrayList<MatchCriteria> getCriteria() {
		return criteria;
	}

	/**
	 * Written as a bare JSON array of MatchCriteria, not as an object with a criteria field.
	 * fromJson expects that same array shape.
	 */
	public String toJson() {

		MatchCriteria[] criteria = toArray();
		return GJson.gson.toJson(criteria);
	}

	public static AuthCriteria fromJson(String json) {

		MatchCriteria[] criteria = GJson.gson.fromJson(json, MatchCriteria[].class);
		return new AuthCriteria(criteria);
	}

}
