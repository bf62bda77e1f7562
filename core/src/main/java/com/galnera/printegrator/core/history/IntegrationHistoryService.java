/*
 * Keeps integration history in memory as an observable JavaFX list, loading it from a JSON file
 * after construction and writing it back on destruction. Loaded items go through addToHistory like
 * new ones, and readers get a read-only wrapper over the same live list.
 */
package com.galnera.printegrator.core.history;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.core.utils.HistoryList;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IntegrationHistoryService implements HistoryService<IntegrationHistoryItem>
{
   public static final String HISTORY_FILE_NAME = "integration_history.json";

   private static final Logger log = LoggerFactory.getLogger( IntegrationHistoryService.class );

   private static final int MAX_ITEMS = 500;

   /**
    * The extractor makes the list report changes to the properties statusExtractor returns for
    * each item, not just additions and removals; MAX_ITEMS is passed to the backing HistoryList.
    */
   private final ObservableList<IntegrationHistoryItem> integrationHistory = FXCollections.observableList( new HistoryList<>( MAX_ITEMS ), IntegrationHistoryItem.statusExtractor() );

   @Inject
   private ObjectMapper jsonMapper;
   @Inject
   private FileUtils fileUtils;

   @Override
   public synchronized void addToHistory( IntegrationHistoryItem item )
   {
      integrationHistory.add( item );
   }

   @Override
   public final ReadOnlyListWrapper<IntegrationHistoryItem> getHistoryItems()
   {
      // A new wrapper on each call, but each one views integrationHistory itself, not a snapshot.
      return new ReadOnlyListWrapper<>( integrationHistory );
   }

   @Override
   public void clearHistory()
   {
      integrationHistory.clear();
   }

   @PostConstruct
   private void loadHistory()
   {
      log.info( "Loading integration history from file..." );

      // Runs after injection, so jsonMapper and fileUtils are set; a missing or malformed file
      // raises an IOException, which Jackson's parse errors extend, and the history stays empty.
      try
      {
         File historyFile = fileUtils.getFile( HISTORY_FILE_NAME );
         JavaType collectionType = jsonMapper.getTypeFactory()
               .constructCollectionType( List.class, IntegrationHistoryItem.class );
         List<IntegrationHistoryItem> historyItems = jsonMapper.readValue( historyFile, collectionType );

         historyItems.forEach( this::addToHistory );
      }
      catch ( IOException e )
      {
         log.warn( "Could not load integration history. Perhaps the file was missing?" );
         log.debug( "IOException", e );
      }
   }

   @PreDestroy
   private void saveHistory()
   {
      log.info( "Saving integration history to file..." );

      try
      {
         File historyFile = fileUtils.getFile( HISTORY_FILE_NAME, true );
         // Written as a JSON array of items, the shape loadHistory reads back as a List.
         jsonMapper.writeValue( historyFile, integrationHistory );
      }
      catch ( IOException e )
      {
         log.error( "Could not write integration history to file!" );
         log.debug( "IOException", e );
      }
   }
}
