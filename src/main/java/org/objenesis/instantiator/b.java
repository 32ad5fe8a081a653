/*
 * Walks up a class hierarchy to the first class that does not implement Serializable, looking up
 * the Serializable class once and caching it.
 */
package org.objenesis.instantiator;

public class b {

   static Class serializableClass;

   public static Class getNonSerializableSuperClass(Class clazz) {
      while (true) {
         if (serializableClass == null) {
            serializableClass = classForName("java.io.Serializable");
         }
         if (!serializableClass.isAssignableFrom(clazz)) {
            return clazz;
         }
         clazz = clazz.getSuperclass();
         // Null means the chain ran out before a non-serializable class was found, for example
         // when the argument is an interface that extends Serializable.
         if (clazz == null) {
            throw new Error("Bad class hierarchy: No non-serializable parents");
         }
      }
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
