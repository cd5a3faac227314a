/*
 * Holds the mementos recorded for one turn. New lists come only from the shared pool in
 * MementoListFactory, and each takes the next value of a static counter as its id; equality and
 * hashing combine that id with the list contents, so two lists with the same mementos but
 * different ids are not equal.
 */
package com.zalvanor.games.traboulet.activities.game.model.memento;

import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.ArrayList;

public class MementoList extends ArrayList<IMemento>
{
	private static final long serialVersionUID = 1L;
	private static int cptId_ = 0;
	private int id_ = cptId_++;
	
	/**
	 * Private, so instances are built only by the pool builder below.
	 */
	private MementoList(){}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + id_;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean isEqual = true;
		
		if(this == obj)
			isEqual = true;
		else if(!super.equals(obj))
			isEqual = false;
		else if(getClass() != obj.getClass())
			isEqual = false;
		else 
		{
			MementoList other = (MementoList) obj;
			if(id_ != other.id_)
				isEqual = false;
		}
		return isEqual;
	}

	@Override
	public String toString()
	{
		return "MementoList [id_=" + id_ + "]";
	}

	public static class MementoListFactory
	{
		private static GenericPool<MementoList> pool_ = new GenericPool<MementoList>(new GenericPool.IPoolBuilder<MementoList>()
		{
			@Override
			public MementoList createElement()
			{
				return new MementoList();
			}});
		
		public static MementoList getElement()
		{
			return pool_.getElement();
		}
		
		public static void releaseElement(MementoList element)
		{
			// Emptied before going back to the pool so a reused list starts with no mementos.
			element.clear();
			pool_.releaseElement(element);
		}
		
		public static void clear()
		{
			pool_.clear();
		}
	}
	
}
