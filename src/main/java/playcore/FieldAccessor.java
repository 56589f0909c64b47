package playcore;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

/**
 * Accessor that gets and sets a field's value based on a target object,
 * an expected type for this value, and the field it is associated to.
 */
public final class FieldAccessor<T> {

  public final Object target;

  public final Field field;

  public final Class<T> type;

  public FieldAccessor(Object target, Field field, Class<T> type) {
    this.target = target;
    this.field = field;
    this.type = type;
  }

  /** Creates an accessor for a field holding an array of {@code componentType}. */
  public FieldAccessor(Object target, Field field, Class componentType, byte[] unused) {
    // The empty array only supplies the array class, e.g. String gives String[].class. The byte[]
    // argument only distinguishes this overload.
    this(target, field, (Class<T>) Array.newInstance(componentType,0).getClass());
  }

  /**
   * Taken from the field's declared type, not from type. It is null when the field is not an
   * array.
   */
  public final Class getElementType() {
    return this.field.getType().getComponentType();
  }

  /** Gets the current value of the field */
  public final T getValue() {
    try {
      // A value that is not of type fails the cast. It is wrapped in ReflectionException like
      // access errors.
      return this.type.cast(this.field.get(this.target));
    } catch (Exception ex) {
      String fieldName = this.field.getName();
      String targetType = this.target.getClass().getName();
      String valueType = this.type.getName();
      String message = String.format("Failed to get value of field %s of type %s on object of type %s", fieldName, targetType,valueType);
      throw new ReflectionException(message, ex);
    }
  }

  /** Assigns a new value to the field specified by this {@code Field} object. */
  public final void setValue(T value) {
    try {
      this.field.set(this.target, value);
    } catch (Exception ex) {
      String fieldName = this.field.getName();
      String targetType = this.target.getClass().getName();
      String valueType = this.type.getName();
      String message = String.format("Failed to set value of field %s of type %s on object of type %s", fieldName,targetType,valueType);
      throw new ReflectionException(message,ex);
    }
  }

  /**
   * Appends a collection of objects to the field's current array value.
   */
  public void appendAll(Collection elements) {
    // A null field value is treated as an empty array.
    Object[] current = (Object[])this.getValue();
    int index = current == null ? 0 : current.length;
    // The new length is old plus new. E.g. 3 existing and 2 added give 5 slots, with the new
    // elements at 3 and 4. An element not of the component type throws ArrayStoreException.
    Object[] result = (Object[])Array.newInstance(this.getElementType(), elements.size() + index);
    if (current != null) {
      System.arraycopy(current, 0, result, 0, current.length);
    }

    Iterator iterator = elements.iterator();

    while(iterator.hasNext()) {
      Object element = iterator.next();
      result[index++] = element;
    }

    // The field is replaced with a new array; the old array is left unchanged.
    this.setValue((T)result);
  }

  public final Field getField() {
    return this.field;
  }

  /**
   * Prepends a collection of objects to the field's current array value.
   */
  public void prependAll(Collection elements) {
    Object[] current = (Object[])this.getValue();
    int index = 0;
    int currentLength = current == null ? 0 : current.length;
    Object[] result = (Object[])Array.newInstance(this.getElementType(), elements.size() + currentLength);
    if (current != null) {
      // Existing elements shift right by elements.size(). E.g. 3 existing and 2 new: new elements
      // at 0–1, old at 2–4.
      System.arraycopy(current, 0, result, elements.size(), current.length);
    }

    Iterator iterator = elements.iterator();

    while(iterator.hasNext()) {
      Object element = iterator.next();
      result[index++] = element;
    }

    this.setValue((T)result);
  }
}
