package com.quanelia.libra.saal.lisa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AutoUpdateLisaTest {

	@Test
	void reconoceSuDireccionYConservaIdCrmNulo() {
		String url = AutoUpdateLisa.getUrlLisa("CRM 1", "7.0.0", "S", "u1");
		assertTrue(AutoUpdateLisa.isUrlUpdateLisa(url));
		assertFalse(AutoUpdateLisa.isUrlUpdateLisa("https://otro.example/updates.xml"));
		String nueva = AutoUpdateLisa.getUrlLisaFromUpdatesUrl(url, null, "7.1.0", "N", "u2");
		assertEquals(AutoUpdateLisa.getUrlLisa("CRM 1", "7.1.0", "N", "u2"), nueva);
		assertEquals(AutoUpdateLisa.getUrlLisa("X", "7.1.0", "N", "u2"), AutoUpdateLisa.getUrlLisaFromUpdatesUrl(url, "X", "7.1.0", "N", "u2"));
	}
}
