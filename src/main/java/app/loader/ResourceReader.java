/*
 * Passes a request for a resource stream, given by its numeric id, straight to GameScreen.
 */
package app.loader;

import java.io.DataInputStream;

import unnamed.GameScreen;

public class ResourceReader {

   public DataInputStream readStream(int id) {
      return GameScreen.openResourceStream(id);
   }
}
