package org.objenesis.instantiator;

public class b {

   static Class OOOo;

   /**
    * Returns the nearest class, starting with clazz itself, that does not implement Serializable;
    * throws Error if the superclass chain runs out first.
    */
   public static Class OOOo(Class clazz) {
      while (true) {
         Class local_serializableClass;
         // Serializable is resolved once and cached.
         if (OOOo == null) {
            Class personal_serializableClass = OOOo("java.io.Serializable");
            OOOo = personal_serializableClass;
            local_serializableClass = personal_serializableClass;
         } else {
            local_serializableClass = OOOo;
         }
         if (!local_serializableClass.isAssignableFrom(clazz)) {
            return clazz;
         }
         clazz = clazz.getSuperclass();
         if (clazz == null) {
            throw new Error("Bad class hierarchy: No non-serializable parents");
         }
      }
   }

   static Class OOOo(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
