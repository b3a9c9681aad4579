/*
 * Creates an OutputStream by reflection from a class name, calling its public (OutputStream, int)
 * constructor, which the decompression streams here provide.
 */
package uk.gov.ralvavo.chris.utils.decompression;

import java.io.OutputStream;
import java.lang.reflect.Constructor;

public interface Inflater {

  static class Factory {
  	
      public static OutputStream newInstance(String fqcn, OutputStream out, int bufSize)
          throws InflaterException {
          
          // Any failure, such as an unknown class, a missing constructor or a constructor that
          // throws, is rethrown as InflaterException.
          try {
              Class<?> newClass;
              Class[] classParameters = {OutputStream.class, int.class};
              Object[] parameters = {out, bufSize};
              newClass = Class.forName(fqcn);
              Constructor<?> construct = newClass.getConstructor(classParameters);
              return (OutputStream) construct.newInstance(parameters);
          } catch (Exception e) {
              // Catch & rethow all exceptions as one error
              throw new InflaterException("Failed to create DAL object using class " + fqcn, e);
          }
      }
  }

}
