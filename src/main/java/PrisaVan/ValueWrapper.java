/*
 * Keeps its original value so reset can restore it through assign; copy makes a new wrapper with
 * that value and the current state.
 */
package PrisaVan;

public class ValueWrapper extends BaseWrapper {
   private Object value;

   public ValueWrapper(Object value) {
      super(value);
      this.value = value;
   }

   @Override
   protected BaseWrapper copy() {
      ValueWrapper wrapper = new ValueWrapper(this.value);
      wrapper.setState(this.getState());
      return wrapper;
   }

   @Override
   protected void reset() {
      this.assign(this.value);
   }
}
