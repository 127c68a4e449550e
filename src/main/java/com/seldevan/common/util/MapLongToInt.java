/*
 * Maps long keys to int values using two parallel arrays kept sorted by key, so lookups run a
 * binary search over the first size entries. put overwrites an existing key, or inserts by
 * shifting later entries right and doubles capacity when full. remove shifts entries left without
 * shrinking. Slots at or beyond size() are not part of the map, and equals and hashCode respect
 * this by copying only the live prefix.
 */
package com.seldevan.common.util;

import java.util.Arrays;

/**
 * 严格单调递增数列
 *
 */
public final class MapLongToInt implements Cloneable
{
	private long[] keys;
	private int[] values;
	private transient int size;

	public MapLongToInt()
	{
		this(0);
	}

	public MapLongToInt(int capacity)
	{
		keys=new long[capacity];
		values=new int[capacity];
	}
	public int size()
	{
		return this.size;
	}
	public void put(long key,int value)
	{
		int index=Arrays.binarySearch(keys,0,this.size,key);
		if(index<0)
		{
			synchronized(this.keys)
			{
				// An empty map starts over with one-slot arrays, which also covers a map built
				// with capacity 0 or emptied by clear.
				if(this.size==0)
				{
					this.keys=new long[]{key};
					this.values=new int[]{value};
					this.size=1;
				}else
				{
					// Full arrays double before the insert; e.g. size 3 in length-3 arrays grows
					// to length 6.
					if(this.size>=this.keys.length)
					{
						this.keys=Arrays.copyOf(this.keys,this.size*2);
						this.values=Arrays.copyOf(this.values,this.keys.length);
					}
					// add returns the sorted insert position, and values is shifted at the same
					// index so both arrays stay aligned. Example with keys 2,5,9 and key 7: tmp=1
					// holds 5, so the search moves to the range 1..2, where tmp<=begin, and 7 goes
					// to index 2.
					index=this.add(this.keys,key,0,this.size-1,this.size);
					this.addToRs(this.values,value,this.size,index);
					this.size++;
				}
			}
		}else
		{
			this.values[index]=value;
		}
	}
	/**
	 * Recursive bisection between begin and end, both inclusive; posiMax is the current size,
	 * which is the first free slot that the shift fills.
	 */
	private int add(long[] keys,long key,int begin,int end,int posiMax)
	{
		if(keys[begin]>=key)
		{
			this.addToRs(keys,key,posiMax,begin);
		}else if (keys[end]<=key)
		{
			this.addToRs(keys,key,posiMax,begin=end+1);
		}else{
			int tmp=(begin+end)/2;
			if (tmp<=begin)
			{
				this.addToRs(keys,key,posiMax,begin=tmp+1);
			}else if (keys[tmp]>key)
			{
				begin=this.add(keys,key,begin,tmp,posiMax);
			}else{
				begin=this.add(keys,key,tmp,end,posiMax);
			}
		}
		return begin;
	}
	/**
	 * 插入
	 */
	private void addToRs(long[] keys,long key,int posiMax,int posi)
	{
		for(int k=posiMax;k>posi;)
		{
			keys[k]=keys[--k];
		}
		keys[posi]=key;
	}
	private void addToRs(int[] keys,int key,int posiMax,int posi)
	{
		for(int k=posiMax;k>posi;)
		{
			keys[k]=keys[--k];
		}
		keys[posi]=key;
	}

	public int indexOfKey(long key)
	{
		return Arrays.binarySearch(keys,0,this.size,key);
	}
	public int get(long key)
	{
		int index=this.indexOfKey(key);
		// Returns -1 for a missing key; use indexOfKey to tell a missing key from a stored -1.
		return index>-1?this.values[index]:-1;
	}

	public int getValue(int index)
	{
		return values[index];
	}

	public int[] getValues()
	{
		// Returns the backing array; only the first size() entries belong to the map, and the same
		// holds for getKeys.
		return this.values;
	}

	public long getKey(int index)
	{
		return keys[index];
	}
	public long[] getKeys()
	{
		return keys;
	}
	public int remove(long key)
	{
		int i=Arrays.binarySearch(keys,0,size,key);
		int removed;
		if (i<0)
		{
			removed=-1;
		}else
		{
			removed=this.values[i];
			this.size--;
			// Later entries move left by one slot; the old last slot keeps a stale copy beyond
			// size.
			while (i<size)
			{
				keys[i]=keys[i+1];
				values[i]=values[i+1];
				i++;
			}
		}
		return removed;
	}
	@Override
	public MapLongToInt clone()
	{
		MapLongToInt ins;
		try
		{
			ins=(MapLongToInt)super.clone();
		}catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
			ins=new MapLongToInt();
		}
		// The arrays are copied so the clone and the original change independently.
		ins.keys=this.keys.clone();
		ins.values=values.clone();
		return ins;
	}

	@Override
	public boolean equals(Object o)
	{
		// size is compared first, so copying the other map's arrays to this size covers exactly
		// its live entries.
		return o instanceof MapLongToInt? this.size==((MapLongToInt)o).size && Arrays.equals(Arrays.copyOf(this.keys,size),Arrays.copyOf(((MapLongToInt)o).keys,size)) && Arrays.equals(Arrays.copyOf(this.values,size),Arrays.copyOf(((MapLongToInt)o).values,size)):false;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(Arrays.copyOf(this.keys,size))*31+Arrays.hashCode(Arrays.copyOf(this.values,size));
	}

	public void clear()
	{
		this.keys=new long[0];
		this.values=new int[0];
		this.size=0;
	}
}
