/*
 * Contract for a history store that exposes its items as a read-only observable list.
 */
package com.galnera.printegrator.core.history;

import javafx.beans.property.ReadOnlyListWrapper;

public interface HistoryService<T>
{
   String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   void addToHistory( T item );

   ReadOnlyListWrapper<T> getHistoryItems();

   void clearHistory();
}
