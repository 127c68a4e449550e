/*
 * Keeps a long-to-object map in a sorted long key array and a parallel Object value array. Lookups
 * binary-search the first size keys. put inserts a new key at its sorted slot by bisection and
 * right shifts, doubling capacity when full. remove shifts later entries left. Values are returned
 * cast to T, and null stands for a missing key.
 */
package com.seldevan.common.util;

import java.util.Arrays;

/**
 * 高效的Map实现，get操作时间复杂度为O(lgn)
 * <br />仅支持long->Object的映射
 * <br />支持扩容，扩容系数为2*n
 * <br />存取性能对于Map对象的size有关联，size越大，性能越差
 * @param <T>
 */
public final class MapLongToObj <T> implements Cloneable
{
	/**
	 * 有序Key数组
	 */
	private long [] keys;
	/**
	 * 对应Key的Value数组
	 */
	private Object[] values;
	/**
	 * 长度
	 */
	private transient int size;
	/**
	 * 按默认长度创建
	 */
	public MapLongToObj()
	{
		this(0);
	}
	/**
	 * 按初始长度创建
	 * @param capacity
	 */
	public MapLongToObj(int capacity)
	{
		keys = new long[capacity];
		values = new Object[capacity];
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
	public void put(long key, T value)
	{
		// A non-negative idx means the key exists, so only its value is replaced.
		int idx = Arrays.binarySearch(keys, 0, size, key);
		if (idx < 0)
		{
			synchronized (keys)
			{
				if (size == 0)
				{
					// The first entry replaces any preallocated arrays with arrays of length one.
					keys = new long[]{key};
					values = new Object[]{value};
					size = 1;
				}
				else
				{
					if (size >= keys.length)
					{
						// Growth to twice size guarantees a free slot at index size for the shift
						// below.
						keys = Arrays.copyOf(keys, size * 2);
						values = Arrays.copyOf(values, keys.length);
					}
					// add places the key and reports its slot; the value is shifted into that same
					// slot to keep the arrays paired.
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
	 * Returns the insert position found by bisection. For keys 5,9 and sn 7, rs[0] is below and
	 * rs[1] above, so t is 0, which does not exceed idx0, and 7 goes to index 1.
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
	private void addToRs(long [] rs, long l, int size, int idx)
	{
		while (size > idx)
			rs[size] = rs[--size];
		rs[idx] = l;
	}
	private void addToRs(Object [] rs, Object o, int size, int idx)
	{
		// Shifts entries from the end down toward idx so none is overwritten before it moves.
		while (size > idx)
			rs[size] = rs[--size];
		rs[idx] = o;
	}
	/**
	 * 根据key获取索引
	 * @param key
	 * @return
	 */
	public int indexOfKey(long key)
	{
		return Arrays.binarySearch(keys, 0, size, key);
	}
	/**
	 * 获取指定key对应的值，若key不存在，返回null
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T get(long key)
	{
		int idx = indexOfKey(key);
		return idx > -1 ? (T)values[idx] : null;
	}
	/**
	 * 删除指定key，返回key对应的值，若key不存在，返回null
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T remove(long key)
	{
		int idx = Arrays.binarySearch(keys, 0, size, key);
		Object l;
		if (idx < 0)
			l = null;
		else
		{
			l = values[idx];
			--size;
			for (; idx < size; ++idx)
			{
				keys[idx] = keys[idx + 1];
				values[idx] = values[idx + 1];
			}
		}
		return (T)l;
	}
	@SuppressWarnings("unchecked")
	public MapLongToObj<T> clone()
	{
		MapLongToObj<T> obj;
		try
		{
			obj = (MapLongToObj<T>) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			obj = new MapLongToObj<T>();
		}
		// Both arrays are copied, but the value objects themselves are shared with the clone.
		obj.keys = keys.clone();
		obj.values = values.clone();
		return obj;
	}
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj)
	{
		boolean b = false;
		if (obj instanceof MapLongToObj)
		{
			MapLongToObj<T> other = (MapLongToObj<T>)obj;
			// Compares the whole backing arrays, so capacity and slots past size take part.
			b = Arrays.equals(this.keys, other.keys) && Arrays.equals(this.values, other.values);
		}
		return b;
	}
}
