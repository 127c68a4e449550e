/*
 * Inserts one item into an array or List that is already sorted by compareTo, and finds the slot
 * by halving a [begin, end] range recursively. There are three forms: in-place array inserts where
 * the caller passes the number of filled slots, copying array inserts that return an array one
 * longer, and List inserts. Each step first tests both ends of the range, and it splits only while
 * the item lies strictly between list[begin] and list[end]. Nothing is re-sorted.
 */
package com.seldevan.common.util;

import java.util.Arrays;
import java.util.List;

/********
 * 实现实体顺序排列的工具类<br/>
 * 用于<b>高效</b>地实现实现了Comparable接口的实体list的顺序addByAsc和逆顺序addByDesc。<br/>
 * 作为一个内部非实例化的工具类，作用只地作有序尾追加或指定插入点追加。<br/>
 * 它不会对已经乱序的实体重新进行排序，它只无从是否能保证顺序的把到来的实体顺序追加安插在已有的位置。
 * 
 * **/
public final class RsOrderComparable<T extends Comparable<T>>{
	
	
	/**
	 * 乱序降序追加
	 * @param list
	 * @param item
	 * @param posiMax 数组中已有实体的数量
	 */
	public static <T extends Comparable<T>> void addByDesc(T[] list, T item, int posiMax) {
		// With no filled slots there is nothing to compare against, so the item goes straight into
		// slot 0.
		if (posiMax == 0){
			list[0] = item;
		} else {
				// The array must be longer than posiMax, because the shift in addToRs writes into
				// index posiMax.
				addByDesc(list, item, posiMax, 0, posiMax - 1);
		}
		
	}
	
	/**
	 * 在一个降序的记录递归插入，中间找
	 * @param list
	 * @param item
	 */
	private static <T extends Comparable<T>> void addByDesc(T[] list, T item, int posiMax, int begin, int end) {
		// An item equal to list[begin] goes before it, and an item equal to list[end] goes after
		// it.
		if (list[begin].compareTo(item) <= 0){ //插到最前面
			addToRs(list, item, posiMax, begin);
		} else if (list[end].compareTo(item) >= 0){ //插到最后
			addToRs(list, item, posiMax, end + 1);
		} else {
			// Both recursive branches keep tmp as a boundary, so list[begin] > item > list[end]
			// still holds. Example with [9,7,5,3] and item 6: range 0..3 gives tmp 1 (7 is not
			// below 6), and range 1..3 gives tmp 2 (5 < 6). Range 1..2 then gives tmp 1 = begin,
			// so the item lands at index 2.
			int tmp = (begin + end) / 2;
			// tmp can equal begin only when end is begin + 1, and the item lies strictly between
			// those two, so it belongs at end.
			if (tmp <= begin) {
				addToRs(list, item, posiMax, tmp + 1);
			} else if (list[tmp].compareTo(item) < 0) {
				addByDesc(list, item, posiMax, begin, tmp);
			} else {
				addByDesc(list, item, posiMax, tmp, end);
			}
		}
	}
	
	/**
	 * 乱序升序追加
	 * @param list
	 * @param item
	 * @param posiMax 数组中已有实体的数量
	 */
	public static <T extends Comparable<T>> void addByAsc(T[] list, T item, int posiMax) {
		if (posiMax == 0){
			list[0] = item;
		} else {
				addByAsc(list, item, posiMax, 0, posiMax - 1);
		}
		
	}
	
	/**
	 * 在一个升序的记录递归插入，中间找
	 * @param list
	 * @param item
	 */
	private static <T extends Comparable<T>> void addByAsc(T[] list, T item, int posiMax, int begin, int end) {
		// Mirrors the descending search with the comparisons reversed: an item at or below
		// list[begin] goes before it, and one at or above list[end] goes after it.
		if (list[begin].compareTo(item) >= 0){ //插到最前面
			addToRs(list, item, posiMax, begin);
		} else if (list[end].compareTo(item) <= 0){ //插到最后
			addToRs(list, item, posiMax, end + 1);
		} else {
			int tmp = (begin + end) / 2;
			if (tmp <= begin) {
				addToRs(list, item, posiMax, tmp + 1);
			} else if (list[tmp].compareTo(item) > 0) {
				addByAsc(list, item, posiMax, begin, tmp);
			} else {
				addByAsc(list, item, posiMax, tmp, end);
			}
		}
	}
	
	/**
	 * 指定位置插入数据
	 * @param list
	 * @param item
	 * @param posi
	 */
	private static <T extends Comparable<T>> void addToRs(T[] list, T item, int posiMax, int posi){
		// The shift runs from the top down, so each element moves into the slot above before that
		// slot is overwritten.
		for (int i=posiMax;i>posi;i--) {
			list[i] = list[i-1];
		}
		list[posi] = item;
	}
	
	/**
	 * 将一个新的实体插入到一个已经降序排列的实体数组中
	 * @param list
	 * @param item
	 */
	public static <T extends Comparable<T>> T[] addByDesc(T[] list, T item) {
		// Arrays.copyOf keeps the runtime component type of the input, so even the empty case
		// returns a T array of length 1.
		if (list.length == 0) {
			T[] rs = Arrays.copyOf(list, 1);
			rs[0] = item;
			return rs;
		}
		return addByDesc(list, item, 0, list.length - 1);
	}
	
	/**
	 * 在一个降序的记录递归插入，中间找
	 * @param list
	 * @param item
	 */
	private static <T extends Comparable<T>> T[] addByDesc(T[] list, T item, int begin, int end) {
		if (list[begin].compareTo(item) <= 0) { //插到最前面
			return addToRs(list,item,begin);
		} else if (list[end].compareTo(item) >= 0) { //插到最后
			return addToRs(list,item,end+1);
		}
		//中间某个位置插入
		int tmp = (begin + end) / 2;
		return tmp <= begin ? addToRs(list, item, tmp + 1)
				: list[tmp].compareTo(item) < 0 ? addByDesc(list, item, begin, tmp)
				: addByDesc(list, item, tmp, end);
	}
	
	private static <T extends Comparable<T>> T[] addToRs(T[] list, T item, int posi){
		// The input array is left unchanged; the result has one extra slot.
		int j = list.length;
		T[] rs = Arrays.copyOf(list, j+1);
		while (j > posi) {
			// rs[j] is indexed before --j runs, so each pass copies rs[j-1] up into rs[j] until j
			// reaches posi.
			rs[j] = rs[--j];
		}
		rs[posi] = item;
		return rs;
	}
	
	/**
	 * 将一个新的实体插入到一个已经降序排列的实体集合中
	 * @param list
	 * @param item
	 */
	public static <T extends Comparable<T>> void addByDesc(List<T> list, T item) {
		if (list.isEmpty()){
			list.add(item);
		} else {
			addByDesc(list, item, 0, list.size() - 1);
		}
	}
	
	/**
	 * 在一个降序的记录递归插入，中间找
	 * @param list
	 * @param item
	 */
	private static <T extends Comparable<T>> void addByDesc(List<T> list, T item, int begin, int end) {
		if (list.get(begin).compareTo(item) <= 0){ //插到最前面
			list.add(begin, item);
		} else if (list.get(end).compareTo(item) >= 0){ //插到最后
			// A plain append is correct here because the [begin, tmp] branch always has list[tmp]
			// below the item. This test can therefore pass only while end is still the last index.
			list.add(item);
		} else {
			int tmp = (begin + end) / 2;
			if (tmp <= begin) {
				// tmp + 1 equals end here, so the item goes between the two bracketing neighbours.
				list.add(tmp + 1, item);
			} else if (list.get(tmp).compareTo(item) < 0) {
				addByDesc(list, item, begin, tmp);
			} else {
				addByDesc(list, item, tmp, end);
			}
		}
	}
	
	
}
