/*
 * Each constant carries ten colours as ARGB ints in the constructor's order, and apply copies all
 * ten into the builder's matching public fields. Calling apply again overwrites the colours of the
 * earlier call.
 */
package com.googlecode.mimevel;

/**
 * The colour themes of the setting color_theme, by constant name. apply sets a theme's colours on
 * a StyleBuilder; the region rule and highlight mode stay as the settings gave them.
 */
public enum ColorTheme {

	/**
	 * In each constant only the last colour, the selection tint, has an alpha byte below full
	 * opacity.
	 */
	ZEN_GARDEN(0xFFE8F0E0, 0xFFFFFFF8, 0xFFF3E5C8, 0xFF9E9E8E, 0xFF4E5B3C, 0xFF2F3A24, 0xFF2E6B8A,
			0xFF6B6B6B, 0xFF2F3A24, 0x80A5D6A7),

	DARK(0xFF263238, 0xFF37474F, 0xFF455A64, 0xFF78909C, 0xFFCFD8DC, 0xFFFFFFFF, 0xFF80D8FF,
			0xFFB0BEC5, 0xFFECEFF1, 0x80FFD54F),

	CLASSIC(0xFFFFFFFF, 0xFFFFFFFF, 0xFFE3F2FD, 0xFFBDBDBD, 0xFF000000, 0xFF000000, 0xFF1565C0,
			0xFF616161, 0xFF000000, 0x8090CAF9);

	/**
	 * The order of these fields matches the argument order in each constant.
	 */
	private final int screenColor, boardColor, areaColor, gridColor, borderColor, clueColor,
			valueColor, candidateColor, labelColor, selectionColor;

	private ColorTheme(int screenColor, int boardColor, int areaColor, int gridColor,
			int borderColor, int clueColor, int valueColor, int candidateColor, int labelColor,
			int selectionColor) {
		this.screenColor = screenColor;
		this.boardColor = boardColor;
		this.areaColor = areaColor;
		this.gridColor = gridColor;
		this.borderColor = borderColor;
		this.clueColor = clueColor;
		this.valueColor = valueColor;
		this.candidateColor = candidateColor;
		this.labelColor = labelColor;
		this.selectionColor = selectionColor;
	}

	/**
	 * Call this before build(): the theme builds its paints from these fields when it is
	 * constructed.
	 */
	public void apply(DefaultPuzzleTheme.StyleBuilder builder) {
		builder.screenColor = screenColor;
		builder.boardColor = boardColor;
		builder.areaColor = areaColor;
		builder.gridColor = gridColor;
		builder.borderColor = borderColor;
		builder.clueColor = clueColor;
		builder.valueColor = valueColor;
		builder.candidateColor = candidateColor;
		builder.labelColor = labelColor;
		builder.selectionColor = selectionColor;
	}
}
