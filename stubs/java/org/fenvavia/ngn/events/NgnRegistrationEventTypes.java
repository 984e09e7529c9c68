// Stand-in for the SIP/media SDK (not served): registration event types.
package org.fenvavia.ngn.events;

public enum NgnRegistrationEventTypes {
    REGISTRATION_OK, REGISTRATION_NOK, REGISTRATION_INPROGRESS,
    UNREGISTRATION_OK, UNREGISTRATION_NOK, UNREGISTRATION_INPROGRESS
}
