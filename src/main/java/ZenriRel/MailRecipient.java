/*
 * Mail recipient value holding a display name, address, description and priority. formatAddress
 * renders it for a header, and equality depends only on address and priority.
 */
package ZenriRel;

public class MailRecipient extends Message {
   private String displayName = "";
   private String address = "";
   private String description = "";
   private int priority = 0;

   public MailRecipient() {
      this("", "", "", 0);
   }

   public MailRecipient(String displayName, String address, String description, int priority) {
      this.displayName = displayName;
      this.address = address;
      this.description = description;
      this.priority = priority;
   }

   public String getAddress() {
      return this.address;
   }

   public String getDescription() {
      return this.description;
   }

   public int getPriority() {
      return this.priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public String formatAddress() {
      // With display name "Sales" and address "addr" the result is "\"Sales\" <addr>"; an empty
      // display name gives "addr" alone.
      return this.displayName.length() > 0 ? "\"" + this.displayName + "\" <" + this.address + ">" : this.address;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof MailRecipient) {
         MailRecipient o = (MailRecipient)obj;
         // The display name and description are ignored, so two recipients that differ only in
         // those fields are equal; this matches hashCode.
         return this.address.equals(o.getAddress()) && this.priority == o.getPriority();
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Uses the same two fields as equals, so for address hash h and priority 2 the result is
      // 31*h+2.
      return 31 * this.address.hashCode() + this.priority;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
