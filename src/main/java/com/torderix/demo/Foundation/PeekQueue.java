/*
 * Implements a bounded FIFO queue guarded by one lock with two conditions. Producers wait on
 * mPutCondition while the list holds mCapacity items, consumers wait on mTakeCondition while it is
 * empty, and each side signals the other after changing the list. Besides plain and timed put and
 * take, a caller can pick an element by index and drop everything before it, or copy out the
 * contents without removing them. On interruption each blocking method releases the lock and
 * throws a new InterruptedException.
 */
package com.torderix.demo.Foundation;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class PeekQueue<E>
{
	private Lock mLock = null ;
	//put线程的等待条件
	private Condition mPutCondition = null ;
	//take线程的等待条件
	private Condition mTakeCondition = null ;
	/**
	 * The head is index 0; every method here reads or changes it while holding mLock.
	 */
	ArrayList<E> mArrayList = null ;

	private int mCapacity ;// 容量

	PeekQueue ( int capacity )
	{
		mLock = new CCReentrantLock () ;
		mPutCondition = mLock.newCondition () ;
		mTakeCondition = mLock.newCondition () ;
		mArrayList = new ArrayList<E> () ;
		mCapacity = capacity ;
	}

	//往队列里添加数据
	public void put ( E e ) throws InterruptedException
	{
		mLock.lock () ;
		// Loops on the size check, so a wakeup while the queue is still full goes back to waiting.
		while ( mArrayList.size () >= mCapacity )
		{
			//超过限定值，线程等待
			try
			{
				mPutCondition.await () ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
		}
		mArrayList.add ( e ) ;
		//数据添加完毕，唤醒等待中的take线程
		mTakeCondition.signal () ;
		mLock.unlock () ;
	}

	/**
     * 在超时时间内添加数据
     * @param timeout
     * @param timeUnit
     * @return 添加成功时，返回true. 超时，返回false.
     * @throws InterruptedException
     */
	public boolean put ( E e , long timeout , TimeUnit timeUnit ) throws InterruptedException
	{
		mLock.lock () ;
		// Waits at most once for the timeout and then rechecks; a wakeup while still full returns
		// false rather than waiting again.
		if ( mArrayList.size () >= mCapacity )
		{
			try
			{
				mPutCondition.await ( timeout , timeUnit ) ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
			//超时后，如果数据还是满的，返回false.
			if ( mArrayList.size () >= mCapacity )
			{
				mLock.unlock () ;
				return false ;
			}
		}
		mArrayList.add ( e ) ;
		//添加成功，唤醒take线程
		mTakeCondition.signal () ;
		mLock.unlock () ;
		return true ;
	}

	/**
     * 从队列中取数据
     *
     * @return 取出的数据
     * @throws InterruptedException
     */
	public E take () throws InterruptedException
	{
		E e = null ;
		mLock.lock () ;
		while ( mArrayList.size () == 0 )
		{
			//队列数据为空，等待
			try
			{
				mTakeCondition.await () ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
		}
		//获取并删除数据
		e = mArrayList.get ( 0 ) ;
		mArrayList.remove ( e ) ;
		//唤醒正在等待的put线程
		mPutCondition.signal () ;
		mLock.unlock () ;
		return e ;
	}

	/**
     * 获取并删除队列中的数据
     * @param timeout 单位microseconds
     * @return 成功获取到数据，返回获取的数据，否则返回null
     * @throws InterruptedException
     */
	public E take ( long timeout ) throws InterruptedException
	{
		E e = null ;
		mLock.lock () ;
		if ( mArrayList.size () == 0 )
		{
			try
			{
				mTakeCondition.await ( timeout , TimeUnit.MICROSECONDS ) ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
			if ( mArrayList.size () == 0 )
			{
				//再次判断队列是否有数据
				mLock.unlock () ;
				return null ;
			}
		}
		//获取并删除数据
		e = mArrayList.get ( 0 ) ;
		mArrayList.remove ( e ) ;
		//唤醒正在等待的put线程
		mPutCondition.signal () ;
		mLock.unlock () ;
		return e ;
	}

	public E takeForCondition ( TakeForCondition<E> takeForCondition ) throws InterruptedException
	{
		E e = null ;
		mLock.lock () ;
		while ( mArrayList.size () == 0 )
		{
			//队列数据为空，等待
			try
			{
				mTakeCondition.await () ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
		}
		//获取并删除数据
		
		ArrayList<E> list = new ArrayList<E>();
		for ( int i = 0 ; i < mArrayList.size () ; i++ )
		{
			list.add ( mArrayList.get ( i ) ) ;
		}
		// The callback sees a copy of the queue and returns the index to take; that element and
		// all before it are removed, e.g. [a, b, c, d] with index 2 returns c and leaves [d].
		// signalAll wakes every waiting producer because several slots may open at once.
		int index = takeForCondition.takeIndex ( list ) ;
		e = mArrayList.get ( index ) ;
		mArrayList.subList ( 0 , index + 1 ).clear () ;
		//唤醒正在等待的put线程
		mPutCondition.signalAll () ;
		mLock.unlock () ;
		return e ;
	}
	
	public E takeForCondition_timeout ( TakeForCondition<E> takeForCondition , long timeout ) throws InterruptedException
	{
		E e = null ;
		mLock.lock () ;
		if ( mArrayList.size () == 0 )
		{
			try
			{
				mTakeCondition.await ( timeout , TimeUnit.MICROSECONDS ) ;
			}
			catch ( InterruptedException e1 )
			{
				e1.printStackTrace () ;
				mLock.unlock () ;
				throw new InterruptedException () ;
			}
		}
		if ( mArrayList.size () == 0 )
		{
			//再次判断队列是否有数据
			mLock.unlock () ;
			return null ;
		}
		//获取并删除数据
		ArrayList<E> list = new ArrayList<E>();
		for ( int i = 0 ; i < mArrayList.size () ; i++ )
		{
			list.add ( mArrayList.get ( i ) ) ;
		}
		// Same as takeForCondition, but returns null if the queue is still empty after one timed
		// wait in microseconds.
		int index = takeForCondition.takeIndex ( list ) ;
		e = mArrayList.get ( index ) ;
		mArrayList.subList ( 0 , index + 1 ).clear () ;
		//唤醒正在等待的put线程
		mPutCondition.signalAll () ;
		mLock.unlock () ;
		return e ;
	}

	public interface TakeForCondition<T>
	{
		public int takeIndex ( ArrayList<T> objectArrayList ) ;
	}

	/**
     * 获取队列中的所有数据
     */
	public void peekAll ( ArrayList<E> objectArrayList )
	{
		// Appends the current items to the caller's list without removing them.
		mLock.lock () ;
		int size = mArrayList.size () ;
		for ( int i = 0 ; i < size ; i++ )
		{
			objectArrayList.add ( mArrayList.get ( i ) ) ;
		}
		mLock.unlock () ;
	}

	/**
     * 查询队列中还能存放的元素数量
     * @return int
     */
	public int remainingCapacity ()
	{
		int remaining = 0 ;
		mLock.lock () ;
		remaining = mCapacity - mArrayList.size () ;
		mLock.unlock () ;
		return remaining ;
	}

	/**
     * 清空队列
     */
	public void clear ()
	{
		mLock.lock () ;
		mArrayList.clear () ;
		// Wakes every waiting producer, since the whole capacity is free again.
		mPutCondition.signalAll () ;
		mLock.unlock () ;
	}

	public int size ()
	{
		mLock.lock () ;
		int size = mArrayList.size () ;
		mLock.unlock () ;
		return size ;
	}
}
