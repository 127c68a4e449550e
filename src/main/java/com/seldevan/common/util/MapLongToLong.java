/*
 * Keeps a long-to-long map in two parallel arrays: keys sorted ascending in the first size slots,
 * and values at the matching indexes. Lookups binary-search that prefix. put inserts a new key by
 * shifting later entries right, doubling capacity when full, and remove shifts later entries left.
 * A missing key reads as -1.
 */
package com.seldevan.common.util;

import java.util.Arrays;

/**
 * 高效的Map实现，get操作时间复杂度为O(lgn)
 * <br />仅支持long->long的映射
 * <br />支持扩容，扩容系数为2*n
 * <br />存取性能对于Map对象的size有关联，size越大，性能越差
 */
public final class MapLongToLong implements Cloneable
{
	/**
	 * 有序Key数组
	 */
	private long [] keys;
	/**
	 * 对应Key的Value数组
	 */
	private long [] values;
	/**
	 * 长度
	 */
	private transient int size;
	/**
	 * 按默认长度创建
	 */
	public MapLongToLong()
	{
		this(0);
	}
	/**
	 * 按初始长度创建
	 * @param capacity
	 */
	public MapLongToLong(int capacity)
	{
		keys = new long[capacity];
		values = new long[capacity];
	}
	/**
	 * 获取长度
	 * @return
	 */
	public int size()
	{
		return size;
	}
	/**
	 * 设置映射
	 * @param key
	 * @param value
	 */
	public void put(long key, long value)
	{
		// A negative idx means the key is absent; an existing key only has its value overwritten
		// in place.
		int idx = Arrays.binarySearch(keys, 0, size, key);
		if (idx < 0)
		{
			synchronized (keys)
			{
				if (size == 0)
				{
					// An empty map drops any preallocated arrays and restarts at capacity one.
					keys = new long[]{key};
					values = new long[]{value};
					size = 1;
				}
				else
				{
					if (size >= keys.length)
					{
						// Doubling keeps slot size free for the right shift; three keys in
						// capacity 3 grow it to 6.
						keys = Arrays.copyOf(keys, size * 2);
						values = Arrays.copyOf(values, keys.length);
					}
					// add returns the slot it shifted the key into, and the value goes to that
					// same slot so both arrays stay aligned.
					idx = add(keys, key, 0, size - 1, size);
					addToRs(values, value, size, idx);
					++size;
				}
			}
		}
		else
			values[idx] = value;
	}
	/**
	 * Bisects the sorted range idx0..idxN and inserts sn there, returning its index. For keys
	 * 10,20,30 and sn 25, t is 1 and rs[1] is 20, so the range becomes 1..2; there t equals idx0,
	 * so 25 goes to index 2.
	 */
	private int add(long[] rs, long sn, int idx0, int idxN, int lim)
	{
		if (rs[idx0] >= sn)
			addToRs(rs, sn, lim, idx0);
		else if (rs[idxN] <= sn)
			addToRs(rs, sn, lim, (idx0 = idxN + 1));
		else
		{
			int t = (idx0 + idxN) / 2;
			if (t <= idx0)
				addToRs(rs, sn, lim, idx0 = ++t);
			else if (rs[t] > sn)
				idx0 = add(rs, sn, idx0, t, lim);
			else
				idx0 = add(rs, sn, t, idxN, lim);
		}
		return idx0;
	}
	/**
	 * Moves rs[idx..size-1] up one slot, from the end down, then writes l at idx; rs needs room at
	 * index size.
	 */
	private void addToRs(long [] rs, long l, int size, int idx)
	{
		while (size > idx)
			rs[size] = rs[--size];
		rs[idx] = l;
	}
	private void addToRs(int [] rs, int l, int size, int idx)
	{
		while (size > idx)
			rs[size] = rs[--size];
		rs[idx] = l;
	}
	/**
	 * 获取key的索引
	 * @param key
	 * @return
	 */
	public int indexOfKey(long key)
	{
		return Arrays.binarySearch(keys, 0, size, key);
	}
	/**
	 * 获取指定key对应的值，若key不存在，返回-1
	 * @param key
	 * @return
	 */
	public long get(long key)
	{
		int idx = indexOfKey(key);
		return idx > -1 ? values[idx] : -1L;
	}
	/**
	 * 获取指定索引处的值
	 * @param idx
	 * @return
	 */
	public long getValue(int idx)
	{
		return values[idx];
	}
	/**
	 * 获取全部的值
	 * @return
	 */
	public long[] getValues()
	{
		// The backing array is returned as is; its length is the capacity, and only the first size
		// slots are entries.
		return values;
	}
	/**
	 * 获取指定索引处的key
	 * @param idx
	 * @return
	 */
	public long getKey(int idx)
	{
		return keys[idx];
	}
	/**
	 * 获取全部的key
	 * @return
	 */
	public long[] getKeys()
	{
		return keys;
	}
	/**
	 * 删除指定key，返回key对应的值，若key不存在，返回-1
	 * @param key
	 * @return
	 */
	public long remove(long key)
	{
		int idx = Arrays.binarySearch(keys, 0, size, key);
		long l;
		if (idx < 0)
			l = -1L;
		else
		{
			l = values[idx];
			// Shrinking size first lets the loop pull each later entry one slot left; capacity is
			// kept.
			--size;
			for (; idx < size; ++idx)
			{
				keys[idx] = keys[idx + 1];
				values[idx] = values[idx + 1];
			}
		}
		return l;
	}
	public MapLongToLong clone()
	{
		MapLongToLong obj;
		try
		{
			obj = (MapLongToLong) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			obj = new MapLongToLong();
		}
		// super.clone copies only the array references, so both arrays are copied to keep the
		// clone separate.
		obj.keys = keys.clone();
		obj.values = values.clone();
		return obj;
	}
	public boolean equals(Object obj)
	{
		boolean b = false;
		if (obj instanceof MapLongToLong)
		{
			MapLongToLong other = (MapLongToLong)obj;
			// Compares the first size entries only; capacity and unused tail slots do not count.
			b = size == other.size && Arrays.equals(Arrays.copyOf(this.keys, size), Arrays.copyOf(other.keys, size))
					&& Arrays.equals(Arrays.copyOf(this.values, size), Arrays.copyOf(other.values, size));
		}
		return b;
	}
	public int hashCode()
	{
		// Hashes only the first size entries, matching equals.
		return Arrays.hashCode(Arrays.copyOf(keys, size)) * 31 + Arrays.hashCode(Arrays.copyOf(values, size));
	}
}
