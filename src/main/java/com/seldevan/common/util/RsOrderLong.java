/*
 * Does the same ordered inserts as the generic version, but orders entities by the long returned
 * from IdRs.id() instead of compareTo. In-place array inserts need the count of filled slots and
 * spare room, copying inserts return an array one element longer, and List inserts mutate the
 * list. Each recursive step tests the item's id against the range ends and halves the range only
 * while the id lies strictly between them.
 */
package com.seldevan.common.util;

import java.util.Arrays;
import java.util.List;

/********
 * 实现长整型id的实体顺序排列的工具类<br/>
 * 实现接口IdRs的实体list的顺序addByAsc和逆顺序addByDesc。<br/>
 * 作为一个内部非实例化的工具类，作用只地作有序尾追加或指定插入点追加。<br/>
 * 它不会对已经乱序的实体重新进行排序，它只无从是否能保证顺序的把到来的实体顺序追加安插在已有的位置。
 * 
 * **/
public final class RsOrderLong{
	
	
	/**
	 * 乱序降序追加
	 * @param list
	 * @param item
	 * @param posiMax 数组中已有实体的数量
	 */
	public static <T extends IdRs> void addByDesc(T[] list, T item, int posiMax) {
		if (posiMax == 0){
			list[0] = item;
		} else {
				// The array needs a free slot at index posiMax, which addToRs fills while
				// shifting.
				addByDesc(list, item, posiMax, 0, posiMax - 1);
		}
		
	}
	
	/**
	 * 在一个降序的记录递归插入，中间找
	 * @param list
	 * @param item
	 */
	private static <T extends IdRs> void addByDesc(T[] list, T item, int posiMax, int begin, int end) {
		// The item's id is read once per call and compared against the stored ids.
		final long id = item.id();
		// Ties at the first element go before it; ties at the last element go after it.
		if (list[begin].id() <= id){ //插到最前面
			addToRs(list, item, posiMax, begin);
		} else if (list[end].id() >= id){ //插到最后
			addToRs(list, item, posiMax, end + 1);
		} else {
			// The midpoint stays in both sub-ranges, so the strict bracketing of id is kept.
			// Ascending example with ids [2,4,8,10] and id 5: tmp 1 (4 is not above 5) narrows to
			// 1..3, and tmp 2 (8 > 5) narrows to 1..2. tmp 1 = begin then inserts at index 2.
			int tmp = (begin + end) / 2;
			// tmp equals begin only when end is begin + 1, so the item goes at end, between the
			// two neighbours.
			if (tmp <= begin) {
				addToRs(list, item, posiMax, tmp + 1);
			} else if (list[tmp].id() < id) {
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
	public static <T extends IdRs> void addByAsc(T[] list, T item, int posiMax) {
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
	private static <T extends IdRs> void addByAsc(T[] list, T item, int posiMax, int begin, int end) {
		final long id = item.id();
		if (list[begin].id() >= id){ //插到最前面
			addToRs(list, item, posiMax, begin);
		} else if (list[end].id() <= id){ //插到最后
			addToRs(list, item, posiMax, end + 1);
		} else {
			int tmp = (begin + end) / 2;
			if (tmp <= begin) {
				addToRs(list, item, posiMax, tmp + 1);
			} else if (list[tmp].id() > id) {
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
	private static <T extends IdRs> void addToRs(T[] list, T item, int posiMax, int posi){
		// Moving elements from the top down keeps each value from being overwritten before it is
		// copied.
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
	public static <T extends IdRs> T[] addByDesc(T[] list, T item) {
		// Copying the empty array to length 1 keeps its component type for the returned array.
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
	private static <T extends IdRs> T[] addByDesc(T[] list, T item, int begin, int end) {
		final long id = item.id();
		if (list[begin].id() <= id) { //插到最前面
			return addToRs(list,item,begin);
		} else if (list[end].id() >= id) { //插到最后
			return addToRs(list,item,end+1);
		}
		//中间某个位置插入
		int tmp = (begin + end) / 2;
		return tmp <= begin ? addToRs(list, item, tmp + 1)
				: list[tmp].id() < id ? addByDesc(list, item, begin, tmp) : addByDesc(list, item, tmp, end);
	}
	
	private static <T extends IdRs> T[] addToRs(T[] list, T item, int posi){
		int j = list.length;
		// The result is one longer than the input; the input array itself is not modified.
		T[] rs = Arrays.copyOf(list, j+1);
		while (j > posi) {
			// The left index is evaluated before --j, so rs[j-1] moves up into rs[j] on each pass.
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
	public static <T extends IdRs> void addByDesc(List<T> list, T item) {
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
	private static <T extends IdRs> void addByDesc(List<T> list, T item, int begin, int end) {
		final long id = item.id();
		if (list.get(begin).id() <= id){ //插到最前面
			list.add(begin, item);
		} else if (list.get(end).id() >= id){ //插到最后
			// Appending is equivalent to inserting at end + 1 here, because the shrinking branch
			// always leaves list[end] below id. This test can therefore pass only when end is the
			// last index.
			list.add(item);
		} else {
			int tmp = (begin + end) / 2;
			if (tmp <= begin) {
				list.add(tmp + 1, item);
			} else if (list.get(tmp).id() < id) {
				addByDesc(list, item, begin, tmp);
			} else {
				addByDesc(list, item, tmp, end);
			}
		}
	}

    /**
     * Key supplier for every method here: higher id() sorts first in the descending inserts and
     * last in the ascending ones.
     */
    public interface IdRs{
        long id();
    }
	
}
