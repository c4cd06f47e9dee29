package com.zalletra.guestassistant.api1

/** Extra parameters a flavour adds to the guest's registration (GuestHelper.addAdditionalParamsToUserRegistration). */
interface ParamBuilder
