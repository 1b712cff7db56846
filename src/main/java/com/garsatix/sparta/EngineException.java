/*
 * Checked exception carrying only a message, so throwing methods must declare it and callers must
 * catch or rethrow it.
 */
package com.garsatix.sparta;

   /* ------------------------------------------------------------------
    * Exception of the engine's Java layer.
    */
   class EngineException extends Exception {
      private static final long serialVersionUID = -6321762355859139238L;
   
      public EngineException(final String message) {      
         super(message);
      }   
   }
