package com.dalleria.oms.auth.change;

public class RegistrationMatcher {
}
