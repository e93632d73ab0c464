/*
 * Holds the first name, last name and e-mail address of a customer as mutable fields; each starts
 * null and is set through its setter, with no checks on the values.
 */
package uk.co.gallenix.domain;

/** The customer an e-mail receipt goes to. */
public class Customer {

    private String firstName;
    private String lastName;
    private String emailAddress;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
