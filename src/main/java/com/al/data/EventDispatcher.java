/*
 * Keeps one static, process-wide list of DispatchListeners and passes each start, event and end
 * notification for an AppRecord to every registered listener, in registration order. Listeners are
 * told apart only by getId: registering a listener whose id is already present does nothing, and
 * unregisterById removes the first match. Every call runs synchronously on the caller's thread.
 */
package com.al.data;

import java.util.ArrayList;
import java.util.Iterator;

public class EventDispatcher{

	private static ArrayList listeners = new ArrayList();
	
	/**
	 * The earlier listener wins on a duplicate id. For example, registering ids 3, 5 and then 3
	 * again leaves two entries.
	 */
	public static void register(DispatchListener listener){
		
		if(listeners != null && listeners.size() > 0){
			
			for(Iterator it = listeners.iterator();it.hasNext();){
				
				if(((DispatchListener)it.next()).getId() == listener.getId()){
					
					return;
					
				}
				
			}
			
		}
		
		listeners.add(listener);
		
	}
	
	public static void unregisterById(int id){
		
		if(listeners != null && listeners.size() > 0){
			
			int needRemoveIndex = -1;
			
			for(int i = 0;i < listeners.size();i++){
				
				if(((DispatchListener)listeners.get(i)).getId() == id){
					
					needRemoveIndex = i;
					
					break;
					
				}
				
			}
			
			if(needRemoveIndex != -1){
				
				listeners.remove(needRemoveIndex);
				
			}
			
			return;
		}	
	}
	
	public static void clear(){
		
		if(listeners != null && listeners.size() > 0){
			
			listeners.clear();
			
		}
		
	}
	
	/**
	 * A null entry is dropped before any listener sees it. dispatchEnd does the same, while
	 * dispatchStart passes its entry through without this check.
	 */
	public static void dispatchEvent(AppRecord entry,int type){
		
		if(entry == null){
			
			return;
			
		}
		
		if(listeners != null && listeners.size() > 0){
			
			for(Iterator it = listeners.iterator();it.hasNext();){
				
				DispatchListener listener = (DispatchListener)it.next();
				
				if(listener != null){
					
					listener.onEvent(entry,type);
					
				}
				
			}
			
			
		}
		
	}
	
	public static void dispatchStart(AppRecord entry){
		
		if(listeners != null && listeners.size() > 0){
			
			for(Iterator it = listeners.iterator();it.hasNext();){
				
				DispatchListener listener = (DispatchListener)it.next();
				
				if(listener != null){
					
					listener.onStart(entry);
					
				}
				
			}
			
			
		}
		
	}
	
	public static void dispatchEnd(AppRecord entry){
		
		if(entry == null){
			
			return;
			
		}
		
		if(listeners != null && listeners.size() > 0){
			
			for(Iterator it = listeners.iterator();it.hasNext();){
				
				DispatchListener listener = (DispatchListener)it.next();
				
				if(listener != null){
					
					listener.onEnd(entry);
					
				}
				
			}
			
			
		}
		
		
	}
	
	
}
