/*
 * Static publish-subscribe registry for user updates and deletions: components register Consumer
 * callbacks, and userUpdated or userDeleted logs the alias and calls each registered callback with
 * the user.
 */
package com.galnera.printegrator.core.events;

import com.galnera.printegrator.core.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserChanges
{
   private static final Logger log = LoggerFactory.getLogger( UserChanges.class );

   private static final List<Consumer<User>> updateListeners = new ArrayList<>();
   private static final List<Consumer<User>> deleteListeners = new ArrayList<>();

   public static void onUpdate( Consumer<User> onUpdateFunc )
   {
      // Duplicates are judged by equals, so registering the same Consumer instance again is
      // ignored, while two separately created lambdas are both kept.
      if ( !updateListeners.contains( onUpdateFunc ) )
         updateListeners.add( onUpdateFunc );
   }

   public static void onDelete( Consumer<User> onDeleteFunc )
   {
      if ( !deleteListeners.contains( onDeleteFunc ) )
         deleteListeners.add( onDeleteFunc );
   }

   public static void userUpdated( User user )
   {
      log.info( "User alias {} settings updated", user.getAlias() );
      // Callbacks run in registration order on the caller's thread; one that throws stops those
      // after it.
      updateListeners.forEach( c -> c.accept( user ) );
   }

   public static void userDeleted( User user )
   {
      log.info( "User {} was deleted", user.getAlias() );
      deleteListeners.forEach( c -> c.accept( user ) );
   }

}
