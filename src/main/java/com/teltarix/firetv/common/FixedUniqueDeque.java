package com.teltarix.firetv.common;

import java.util.ArrayDeque;

/**
 * FixedUniqueDeque, as the name implies, stores a limited number of
 * <b>unique</b> elements of type T. It extends ArrayDeque and hence can be
 * used as a FIFO (queue), or a FILO (stack, where {@link FixedUniqueDeque#push(T)}
 * can be used in addition to the legacy Queue methods), and additionally
 * storing unique elements guaranteed.
 * 
 * An {@link IllegalArgumentException} will be thrown for neagative
 * values of maximum size.
 * 
 * Since this class relies on {@link Object#equals} to verify uniqueness,
 * T must implement this method.
 **/
public class FixedUniqueDeque<T> extends ArrayDeque<T>
{
    /**
     * Maximum size of the underlying queue of this object.
     **/
    private int maxSize;  

    public FixedUniqueDeque(int size)
    {  
        // A size of 0 passes the check below; every insert is then culled at once, so the deque
        // stays empty.
        super(size); 
        if (size < 0) {
        	throw new IllegalArgumentException(
        		"FixedUniqueDeque size must be greater than 0");
        }
        this.maxSize = size;
    }  
 
    /**
     * Trims from the tail, so after a front insert the newest element survives. With capacity 3,
     * [a,b,c] plus addFirst(d) gives [d,a,b].
     */
    private void cullLast()
    {
        while (size() > this.maxSize) {
        	removeLast();
        }
    }
    
    /**
     * Trims from the head, so after a tail insert the oldest elements go first. With capacity 3,
     * [a,b,c] plus addLast(d) gives [b,c,d].
     */
    private void cullFirst()
    {
        while (size() > this.maxSize) {
        	removeFirst();
        }
    }

    @Override
    public void addFirst(T e) {
    	remove(e); // Remove before adding to maintain LRU.
    	super.addFirst(e);
    	cullLast();
    }

    @Override
    public void addLast(T e) {
    	// Re-adding a present element moves it rather than duplicating it: [a,b,c] plus addLast(a)
    	// gives [b,c,a].
    	remove(e);
    	super.addLast(e);
    	cullFirst();
    }
    
    @Override
    public boolean add(T e) {
    	remove(e);
    	boolean result = super.add(e);
    	cullFirst();
    	return result;
    }

    @Override
    public boolean offerFirst(T e) {
    	remove(e);
    	boolean result = super.offerFirst(e);
    	cullLast();
    	return result;
    }

    @Override
    public boolean offerLast(T e) {
    	remove(e);
    	boolean result = super.offerLast(e);
    	cullFirst();
    	return result;
    }

    @Override
    public boolean offer(T e) {
    	remove(e);
    	boolean result = super.offer(e);
    	cullFirst();
    	return result;
    }
    
    @Override
    public void push(T e)
    {
    	remove(e);
    	super.push(e);
      	cullLast();
    }
}
