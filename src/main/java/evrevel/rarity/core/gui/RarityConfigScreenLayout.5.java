package evrevel.rarity.core.gui;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private static final String[] PANEL_COLOR_IDS = {"red", "green", "blue", "pink", "yellow", "violet"};
    private static final String[] LANGUAGE_IDS = {"game", "pl", "en"};
    private static final String[] PANEL_THEME_IDS = {"standard", "color1", "color2"};

    private record CardBounds(int x, int y, int width, int height) {}
    private final RarityScreenHost host;

    private final RarityScreenState state = new RarityScreenState();

    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;

    private RarityButton openConfigButton;

    private RarityButton resetButton;

    private RarityButton closeButton;
    private RarityButton typeButton;
    private RarityButton colorButton;

    private RarityButton panelColorButton;
    private RarityButton languageButton;

    private RarityButton panelThemeButton;

    private boolean scrollSpeedDragging;

    private int pickerBackground(int color, boolean hovered) {
        // Blends toward opaque black; hovered keeps more of the colour (40 % instead of 60 %).
        return RarityButton.lerpArgb(color, 0xFF000000, hovered ? 0.40F : 0.60F);
    }

    private void drawHorizontalChevron(int centerX, int centerY, boolean left, int color) {
        for (int row = 0; row < 4; row++) {
            // Four 1 px columns shrink from 7 px to 1 px tall. For left, the tall column sits at
            // centerX + 3, so the tip points left.
            int x = left ? centerX + 3 - row : centerX - 3 + row;
            host.fill(x, centerY - 3 + row, x + 1, centerY + 4 - row, color);
        }
    }

    private void drawStepperIcon(String message, int x, int y, int width, int height, int color) {
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        // A 9 px horizontal bar; "+" adds a matching vertical bar.
        host.fill(centerX - 4, centerY, centerX + 5, centerY + 1, color);
        if ("+".equals(message)) {
            host.fill(centerX, centerY - 4, centerX + 1, centerY + 5, color);
        }
    }

    private void drawDropdowns(int mouseX, int mouseY) {
        // Animations at or below 0.01 count as closed, so the scissor is set only when a list is
        // visible.
        if (state.panelColorAnimation <= 0.01F && state.languageAnimation <= 0.01F) return;
        host.enableScissor(contentX() - 1, contentClipTop(), contentRight() + 1, contentBottom() + 1);
        // finally keeps the scissor from outliving this call if drawing throws.
        try {
            if (state.panelColorAnimation > 0.01F) {
                drawDropdown(panelColorButton, PANEL_COLOR_IDS.length, panelColorIndex(), mouseX, mouseY, 4, state.panelColorAnimation);
            }
            if (state.languageAnimation > 0.01F) {
                drawDropdown(languageButton, LANGUAGE_IDS.length, languageIndex(), mouseX, mouseY, 5, state.languageAnimation);
            }
        } finally {
            host.disableScissor();
        }
    }

    private void drawContentText(String text, int centerX, int y, int color) {
        drawContentTextAt(text, centerX - host.textWidth(text) / 2, y, color);
    }

    // Draws the text in horizontal segments, skipping the spans covered by open dropdowns.
    private void drawContentTextAt(String text, int x, int y, int color) {
        int right = x + host.textWidth(text);
        int position = x;
        while (position < right) {
            int nextHidden = contentMaskEndAt(y, 9, position, right);
            if (nextHidden > position) {
                position = nextHidden;
                int expandedHidden;
                // Repeats the skip so masks that touch or overlap are passed over as one span
                // before drawing resumes.
                while (position < right && (expandedHidden = contentMaskEndAt(y, 9, position, right)) > position) {
                    position = expandedHidden;
                }
                continue;
            }
            int visibleEnd = nextContentMaskStart(y, 9, position, right);
            host.drawTextClipped(text, x, y, color, true,
                    position, y - 1, visibleEnd, y + 10);
            position = visibleEnd;
        }
    }

    private int contentMaskEndAt(int maskY, int maskHeight, int position, int right) {
        // Each helper returns position when its dropdown does not cover it, so the max is the
        // furthest covered end.
        return Math.max(
                dropdownMaskEndAt(panelColorButton, PANEL_COLOR_IDS.length, state.panelColorAnimation, maskY, maskHeight, position, right),
                dropdownMaskEndAt(languageButton, LANGUAGE_IDS.length, state.languageAnimation, maskY, maskHeight, position, right)
        );
    }

    private int nextContentMaskStart(int maskY, int maskHeight, int position, int right) {
        // Each helper returns right when no dropdown starts ahead, so the min is the nearest
        // start, or right.
        return Math.min(
                dropdownMaskStartAfter(panelColorButton, PANEL_COLOR_IDS.length, state.panelColorAnimation, maskY, maskHeight, position, right),
                dropdownMaskStartAfter(languageButton, LANGUAGE_IDS.length, state.languageAnimation, maskY, maskHeight, position, right)
        );
    }

    private int dropdownMaskEndAt(RarityButton button, int length, float animation, int maskY, int maskHeight, int position, int right) {
        if (button == null || animation <= 0.01F) return position;
        int buttonY = Math.round(button.displayY());
        // 20 px per row plus 2 px padding above and below. For example, six colours give 124.
        int totalHeight = length * 20 + 4;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        // The drawn height grows with the open animation. For example, 124 available at 0.5 gives
        // 62.
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        // The +1 and the ±1 sides include the border lines drawn outside the list body.
        int dropdownBottom = dropdownY + height + 1;
        int dropdownLeft = button.x - 1;
        int dropdownRight = button.x + button.width + 1;
        boolean overlapsText = maskY < dropdownBottom
                && maskY + maskHeight > dropdownY
                && dropdownLeft <= position
                && dropdownRight > position;
        // Clamped so the skip never runs past the end of the text.
        return overlapsText ? Math.min(dropdownRight, right) : position;
    }

    private int dropdownMaskStartAfter(RarityButton button, int length, float animation, int maskY, int maskHeight, int position, int right) {
        if (button == null || animation <= 0.01F) return right;
        int buttonY = Math.round(button.displayY());
        int totalHeight = length * 20 + 4;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        int dropdownBottom = dropdownY + height + 1;
        int dropdownLeft = button.x - 1;
        int dropdownRight = button.x + button.width + 1;
        boolean overlapsText = maskY < dropdownBottom
                && maskY + maskHeight > dropdownY
                && dropdownLeft > position
                && dropdownLeft < right
                && dropdownRight > position;
        // Only a dropdown starting strictly after position counts; otherwise the text is visible
        // to its end.
        return overlapsText ? dropdownLeft : right;
    }

    private void drawColorDropdownItem(int x, int width, int itemY, int itemBottom, int bottom, int index, int which) {
        // Rows with less than 15 px left above the bottom get no label.
        if (itemY + 15 > bottom) return;
        // Theme rows use the accent colour; colour rows show their own colour.
        int itemColor = which == 6 ? accent() : panelColorHex(index);
        String itemText = which == 6 ? panelThemeName(index) : panelColorName(index);
        itemText = fitText(itemText, width - 8);
        host.drawText(itemText, x + width / 2 - host.textWidth(itemText) / 2, itemY + guiInt("dropdown", "itemTextY", 6), itemColor, true);
    }

    private void drawDropdown(RarityButton button, int length, int current, double mouseX, double mouseY, int which, float animation) {
        int x = button.x;
        int buttonY = Math.round(button.displayY());
        int width = button.width;
        int totalHeight = length * 20 + 4;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int y = opensUp ? buttonY - height : buttonY + button.height;
        int bottom = y + height;
        // At 3 px or less only the border would show, so nothing is drawn.
        if (height <= 3) return;

        int line = dropdownColor(button);
        host.fill(x, y, x + width, y + 1, line);
        host.fill(x, y + 1, x + width, y + height, dropdownBackground(button));
        host.fill(x - 1, y, x, y + height, line);
        host.fill(x + width, y, x + width + 1, y + height, line);
        host.fill(x - 1, y + height, x + width + 1, y + height + 1, line);
        int viewportTop = y + 2;
        int viewportBottom = bottom - 2;
        for (int i = 0; i < length; i++) {
            // Rows shift by whole 20 px steps per scrolled row.
            int itemY = viewportTop + (i - state.dropdownScroll) * 20;
            int itemBottom = itemY + 20;
            // Rows wholly above the viewport are skipped. The first row starting below it ends the
            // loop, since later rows are lower still.
            if (itemBottom <= viewportTop) continue;
            if (itemY >= viewportBottom) break;
            itemBottom = Math.min(itemBottom, viewportBottom);
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= itemY && mouseY < itemY + 20;
            if (hovered) {
                host.fill(x + 2, Math.max(viewportTop + 1, itemY), x + width - 2,
                        Math.min(viewportBottom - 1, itemBottom), dropdownHoverBackground(button));
            }
            // No separator after the last item, nor one that would fall below the viewport.
            if (i < length - 1 && itemY + 20 <= viewportBottom) {
                host.fill(x + 3, itemY + 20 - 1, x + width - 3, itemY + 20, dropdownLineColor(button));
            }
            // Panel colour (4) and theme (6) rows use per-item colours; other lists use the border
            // colour.
            if (which == 4 || which == 6) {
                drawColorDropdownItem(x, width, itemY, itemBottom, viewportBottom, i, which);
                continue;
            }
            if (itemY + 15 > viewportBottom) continue;
            String itemText = switch (which) {
                case 5 -> languageName(i);
                default -> "";
            };
            int itemColor = line;
            itemText = fitText(itemText, width - 8);
            host.drawText(itemText, x + width / 2 - host.textWidth(itemText) / 2, itemY + guiInt("dropdown", "itemTextY", 6), itemColor, true);
        }
        drawStandardDropdownScrollbar(x, y, width, length, animation, available);
    }

    private void drawStandardDropdownScrollbar(int x, int y, int width, int length, float animation, int available) {
        // The scrollbar appears only once the list is fully open.
        if (animation < 0.99F) return;
        // For example, 64 available gives (64 - 4) / 20 = 3 rows, so a six-item list shows a
        // scrollbar.
        int visibleRows = Math.max(1, (available - 4) / 20);
        if (length <= visibleRows) return;
        int trackX = x + width - 5;
        int trackY = y + 2;
        int trackHeight = Math.max(1, available - 4);
        // The thumb is at least 10 px. A 60 px track showing 3 of 6 rows gives 30.
        int thumbHeight = Math.max(10, Math.round(trackHeight * (visibleRows / (float) length)));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (state.dropdownScroll / (float) maxStandardDropdownScrollAt(visibleRows, length)));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    private void drawContentScrollbar() {
        int max = maxContentScroll();
        if (max <= 0) return;
        int trackX = windowX() + windowWidth() - 6;
        int trackY = contentScrollbarTrackY();
        int trackHeight = contentScrollbarTrackHeight();
        int totalHeight = contentTotalHeight();
        int viewportHeight = contentViewportHeight();
        // The thumb is at least 18 px; the max(1, …) guards an empty content height.
        int thumbHeight = Math.max(18, Math.round(trackHeight * (viewportHeight / (float) Math.max(1, totalHeight))));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // max is positive here because of the early return above.
        int thumbY = trackY + Math.round(thumbTravel * (contentScroll() / (float) max));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    private int contentScrollbarTrackY() {
        return hasPageSearch() ? pageListTop() : contentTop() + 2;
    }

    private int contentScrollbarTrackHeight() {
        return Math.max(1, contentBottom() - contentScrollbarTrackY() - 2);
    }

    /**
     * Hit-testing uses the fully expanded height, not the animated one, so a click while the list
     * is still opening lands on its final rows. Every path closes the dropdowns and returns true,
     * so any click while a list is open is consumed. Clicks on the 2 px padding close the list
     * without selecting.
     */
    private boolean handleOpenDropdown(RarityButton button, int length, int which, double mouseX, double mouseY) {
        int buttonY = Math.round(button.displayY());
        int totalHeight = length * 20 + 4;
        int height = dropdownAvailableHeight(button, length, totalHeight);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        if (height <= 0) {
            closeDropdowns();
            return true;
        }
        if (mouseX >= button.x && mouseX <= button.x + button.width
                && mouseY >= dropdownY && mouseY <= dropdownY + height) {
            int viewportTop = dropdownY + 2;
            int viewportBottom = dropdownY + height - 2;
            if (mouseY >= viewportTop && mouseY < viewportBottom) {
                // The row under the cursor is offset by the scrolled rows. For example, 45 px
                // below the viewport top with scroll 1 gives 1 + 2 = row 3.
                int index = state.dropdownScroll + (int) ((mouseY - viewportTop) / 20.0);
                if (index >= 0 && index < length) selectDropdownItem(index, which);
            }
            closeDropdowns();
            return true;
        }
        closeDropdowns();
        return true;
    }

    /**
     * Always returns false, so the click still reaches other handlers. The open list is closed
     * only when the click is outside both its button and its list.
     */
    private boolean switchOpenDropdown(double mouseX, double mouseY) {
        RarityButton openButton = activeStandardDropdown();
        if (openButton == null) return false;
        if (openButton.contains(mouseX, mouseY) || isInsideOpenDropdownList(openButton, mouseX, mouseY)) {
            return false;
        }
        closeDropdowns();
        return false;
    }

    private RarityButton openDropdownButton() {
        if (state.panelColorDropdownOpen) return panelColorButton;
        if (state.languageDropdownOpen) return languageButton;
        return null;
    }

    private boolean isInsideOpenDropdownList(RarityButton button, double mouseX, double mouseY) {
        int length = standardDropdownLength(button);
        int totalHeight = length * 20 + 4;
        int buttonY = Math.round(button.displayY());
        int height = dropdownAvailableHeight(button, length, totalHeight);
        int y = dropdownOpensUp(button, length, totalHeight) ? buttonY - height : buttonY + button.height;
        return mouseX >= button.x && mouseX <= button.x + button.width && mouseY >= y && mouseY <= y + height;
    }

    private boolean handlePanelThemeClick(double mouseX, double mouseY) {
        return handleArrowPickerClick(panelThemeButton, mouseX, mouseY);
    }

    private boolean handleArrowPickerClick(RarityButton button, double mouseX, double mouseY) {
        if (!button.visible || !button.contains(mouseX, mouseY)) return false;
        int arrowWidth = 18;
        // Only the 18 px arrow zones at each edge change the value. A click in the middle is
        // consumed without effect.
        if (mouseX >= button.x + arrowWidth && mouseX <= button.x + button.width - arrowWidth) return true;
        // Any button other than panel colour or language is treated as the theme picker.
        int current = button == panelColorButton ? panelColorIndex()
                : button == languageButton ? languageIndex() : panelThemeIndex();
        // Left arrow steps back, right steps forward; floorMod wraps, so stepping left from the
        // first colour gives index 5.
        current += mouseX < button.x + arrowWidth ? -1 : 1;
        if (button == panelColorButton) {
            RarityGuiSettings.panelColor = PANEL_COLOR_IDS[Math.floorMod(current, PANEL_COLOR_IDS.length)];
        } else if (button == languageButton) {
            RarityGuiSettings.guiLanguage = LANGUAGE_IDS[Math.floorMod(current, LANGUAGE_IDS.length)];
        } else {
            RarityGuiSettings.panelTheme = PANEL_THEME_IDS[Math.floorMod(current, PANEL_THEME_IDS.length)];
        }
        RarityGuiSettings.save();
        updateButtonMessages();
        return true;
    }

    private int buttonPickerColor(RarityButton button) {
        return button == panelColorButton ? panelColorHex(panelColorIndex()) : accent();
    }

    private boolean handleScrollSpeedClick(double mouseX, double mouseY) {
        // While searching, the slider lives on card 9 instead of card 1.
        int cardIndex = searchActive() ? 9 : 1;
        CardBounds card = cardBounds(cardIndex);
        int sliderX = card.x + 10;
        int sliderY = card.y + card.height - 12;
        int sliderWidth = card.width - 20;
        // The hit zone reaches 5 px above and 13 px below the slider line.
        if (mouseX < sliderX || mouseX > sliderX + sliderWidth || mouseY < sliderY - 5 || mouseY > sliderY + 13) {
            return false;
        }
        // Marks a drag so later mouse moves keep updating the speed.
        scrollSpeedDragging = true;
        updateScrollSpeed(mouseX, sliderX, sliderWidth);
        return true;
    }

    private void updateScrollSpeed(double mouseX) {
        int cardIndex = searchActive() ? 9 : 1;
        CardBounds card = cardBounds(cardIndex);
        updateScrollSpeed(mouseX, card.x + 10, card.width - 20);
    }

    private void updateScrollSpeed(double mouseX, int sliderX, int sliderWidth) {
        // Insets the usable track by 8 px at each end and maps it to speeds 1 to 10. For example,
        // width 116 leaves 100 px; 58 px in gives 0.5, round(4.5) = 5, so speed 6. Settings are
        // saved on every drag update.
        float progress = clamp((float) ((mouseX - sliderX - 8.0) / Math.max(1, sliderWidth - 16)), 0.0F, 1.0F);
        RarityGuiSettings.scrollSpeed = Math.max(1, Math.min(10, 1 + Math.round(progress * 9.0F)));
        RarityGuiSettings.save();
    }

    private int scrollStep(double verticalAmount) {
        // The sign is dropped and fractional wheel amounts round up, so every event moves at least
        // one step. For example, 0.5 at speed 3 gives 3.
        int direction = Math.max(1, (int) Math.ceil(Math.abs(verticalAmount)));
        // The speed is clamped again so an out-of-range stored value still gives 1 to 10.
        return direction * Math.max(1, Math.min(10, RarityGuiSettings.scrollSpeed));
    }

    private void selectDropdownItem(int index, int which) {
        if (which == 4) {
            RarityGuiSettings.panelColor = PANEL_COLOR_IDS[index];
            RarityGuiSettings.save();
        } else if (which == 5) {
            RarityGuiSettings.guiLanguage = LANGUAGE_IDS[index];
            RarityGuiSettings.save();
        } else if (which == 6) {
            RarityGuiSettings.panelTheme = PANEL_THEME_IDS[index];
            RarityGuiSettings.save();
        }
        // Messages and placement are refreshed, since a new language or theme can change both.
        updateButtonMessages();
        updateButtonVisibilities();
    }

    private void updateButtonMessages() {
        openConfigButton.message = tr("open_config");
        resetButton.message = tr("reset_defaults");
        closeButton.message = tr("close");
        typeButton.message = toggleText(RarityGuiSettings.inventoryEnabled);
        colorButton.message = toggleText(RarityGuiSettings.hotbarEnabled);
        setRarityToggleColors(typeButton, RarityGuiSettings.inventoryEnabled);
        setRarityToggleColors(colorButton, RarityGuiSettings.hotbarEnabled);
        panelColorButton.message = panelColorName();
        languageButton.message = languageName();
        panelThemeButton.message = panelThemeName();
    }

    private void updateButtonVisibilities() {
        updateButtonVisibilities(false);
    }

    private void updateButtonVisibilities(boolean instant) {
        // Clamped first so the placements below use an in-range scroll.
        clampContentScroll();
        placeDropdownButton(typeButton, 0, 84);
        placeDropdownButton(colorButton, 1, 84);
        // While searching, cards use search-list indexes (8, 10, 11) instead of settings-page
        // indexes.
        placeDropdownButton(panelColorButton, searchActive() ? 11 : 3, 84);
        placeDropdownButton(languageButton, searchActive() ? 8 : 0, 84);
        placeDropdownButton(panelThemeButton, searchActive() ? 10 : 2, 84);

        // While searching, every page's buttons qualify; each must still match the search and have
        // its card in view.
        boolean mainPage = searchActive()
                || (!commandsSelected && !settingsSelected && !profilesSelected && !itemsSelected && !raritiesSelected);
        boolean colorPage = searchActive() || settingsSelected;
        typeButton.setVisible(mainPage && isConfigCardSearchMatch(0) && isCardVisible(cardBounds(0)), instant);
        colorButton.setVisible(mainPage && isConfigCardSearchMatch(1) && isCardVisible(cardBounds(1)), instant);
        panelColorButton.setVisible(colorPage && isSettingsCardSearchMatch(11) && isCardVisible(cardBounds(searchActive() ? 11 : 3)), instant);
        languageButton.setVisible(colorPage && isSettingsCardSearchMatch(8) && isCardVisible(cardBounds(searchActive() ? 8 : 0)), instant);
        panelThemeButton.setVisible(colorPage && isSettingsCardSearchMatch(10) && isCardVisible(cardBounds(searchActive() ? 10 : 2)), instant);

        int footerY = footerButtonY();
        // Windows narrower than 430 get narrower footer buttons.
        int openConfigWidth = windowWidth() < 430 ? 84 : 100;
        int closeWidth = windowWidth() < 430 ? 50 : 58;
        // Close is right-aligned with a 12 px margin; open-config sits 6 px to its left.
        int closeX = windowX() + windowWidth() - 12 - closeWidth;
        setConfiguredBounds(closeButton, "close", closeX, footerY, closeWidth, 15);
        setConfiguredBounds(openConfigButton, "openConfig", closeButton.x - 6 - openConfigWidth, footerY, openConfigWidth, 15);
        int resetWidth = windowWidth() < 520 ? 94 : 116;
        setConfiguredBounds(resetButton, "reset", windowX() + sidebarWidth() + 12, footerY, resetWidth, 15);
        openConfigButton.setVisible(settingsSelected || profilesSelected, instant);
        resetButton.setVisible(!commandsSelected && !settingsSelected && !profilesSelected && !itemsSelected && !raritiesSelected, instant);
        updateButtonMessages();
    }

    private void placeDropdownButton(RarityButton button, int cardIndex, int preferredWidth) {
        CardBounds card = cardBounds(cardIndex);
        // The button spans the card minus 10 px each side, at least 58 px, placed 6 px above the
        // card bottom.
        int width = Math.max(58, card.width - 20);
        setConfiguredBounds(button, buttonKey(button), card.x + 10, card.y + card.height - 15 - 6, width, 15);
    }

    private void placeToggleButton(RarityButton button, int cardIndex) {
        CardBounds card = cardBounds(cardIndex);
        setConfiguredBounds(button, buttonKey(button), card.x + card.width - 40, card.y + card.height - 20, 30, 13);
    }

    /**
     * Configured offsets are relative to the window origin, so the computed default is converted
     * to that frame first. For example, windowX 100 and x 130 give a default of 30; an override of
     * 40 places the button at 140.
     */
    private void setConfiguredBounds(RarityButton button, String key, int x, int y, int width, int height) {
        button.setBounds(
                windowX() + guiInt("button." + key, "x", x - windowX()),
                windowY() + guiInt("button." + key, "y", y - windowY()),
                guiInt("button." + key, "width", width),
                guiInt("button." + key, "height", height)
        );
    }

}
