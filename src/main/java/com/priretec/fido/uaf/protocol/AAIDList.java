package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;

/**
 * Ordered list of AAID strings. Duplicates and nulls are kept exactly as they are added.
 */
public class AAIDList
{
	private ArrayList<String> aaidList = new ArrayList<String>();

	public AAIDList()
	{
		
	}
	
	public AAIDList(String[] aaids)
	{
		// A null array throws NullPointerException. Elements are copied one by one, so later
		// changes to the caller's array do not reach this list.
		for (int i = 0; i < aaids.length; i++)
		{
			aaidList.add(aaids[i]);
		}
	}
	
	/**
	 * @brief AAIDList 추가
	 * @param aaid	aaid
	 */
	public void add(String aaid)
	{
		aaidList.add(aaid);
	}
	
	public void addAll(String[] aaids)
	{
		for (int i = 0; i < aaids.length; i++)
		{
			add(aaids[i]);
		}
	}

	/**
	 * @brief AAIDList 삭제
	 * @param aaid	aaid
	 */
	public void remove(String aaid)
	{
		// Removes only the first element equal to aaid. Nothing happens if there is no such
		// element.
		aaidList.remove(aaid);
	}

	/**
	 * @brief index에 해당하는 AAIDList을 가져오는 함수이다.
	 * @param index	index
	 * @return		해당 index의 aaid
	 */
	public String get(int index)
	{
		return aaidList.get(index);
	}
	
	/**
	 * @brief aaid list size
	 * @return aaid list size
	 */
	public int size()
	{
		return aaidList.size();
	}
	
	/**
	 * @brief aaid list empty check
	 * @return true : empty / false : not empty
	 */
	public boolean isEmpty()
	{
		return aaidList.isEmpty();
	}
	
	/**
	 * @brief ArrayList<String>을 String[]으로 변경해서 리턴하는 함수이다.
	 * @return aaid array
	 */
	public String[] toArray()
	{
		return aaidList.toArray(new String[aaidList.size()]);
	}
}
