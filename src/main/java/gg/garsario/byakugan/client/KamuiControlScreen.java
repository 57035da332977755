/*
 * A non-pausing screen, opened for one Kamui control block, where the player types target X, Y and
 * Z coordinates. Pressing the button or either Enter key parses all three fields. If they parse,
 * it sends the block position and the coordinates to the server and closes. If not, it stays open
 * and shows an error line.
 */
package gg.garsario.byakugan.client;

import gg.garsario.byakugan.net.KamuiControlTeleportPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class KamuiControlScreen extends Screen {
    /**
     * An immutable copy is kept, so a mutable position passed in and changed later can't alter the
     * target sent.
     */
    private final BlockPos controlPos;

    private EditBox xField;
    private EditBox yField;
    private EditBox zField;
    /**
     * Stays null until a submit fails. After that it is shown on every frame, even once the fields
     * are edited.
     */
    private Component error;

    public KamuiControlScreen(BlockPos controlPos) {
        super(Component.translatable("gui.garsario_byakugan.kamui_control.title"));
        this.controlPos = controlPos.immutable();
    }

    @Override
    protected void init() {
        int fieldWidth = 64;
        int gap = 9;
        // 64 * 3 + 9 * 2 = 210, the same width as the button, which is centred at width / 2 - 105.
        // The fields and the button therefore line up at both edges.
        int totalWidth = fieldWidth * 3 + gap * 2;
        int startX = (this.width - totalWidth) / 2;
        int fieldY = this.height / 2 - 18;

        xField = coordinateField(startX, fieldY, fieldWidth, "X", "0");
        // The fields start at 0, 64, 0, so pressing submit right away sends a valid target.
        yField = coordinateField(startX + fieldWidth + gap, fieldY, fieldWidth, "Y", "64");
        zField = coordinateField(startX + (fieldWidth + gap) * 2, fieldY, fieldWidth, "Z", "0");

        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.garsario_byakugan.kamui_control.teleport"),
                button -> submit()
            )
            .bounds(this.width / 2 - 105, fieldY + 36, 210, 22)
            .build());

        this.setInitialFocus(xField);
    }

    private EditBox coordinateField(int x, int y, int width, String label, String value) {
        EditBox field = new EditBox(this.font, x, y, width, 22, Component.literal(label));
        // The 24-character limit caps how long a coordinate string can be.
        field.setMaxLength(24);
        field.setHint(Component.literal(label));
        field.setValue(value);
        this.addRenderableWidget(field);
        return field;
    }

    private void submit() {
        try {
            double x = parseCoordinate(xField.getValue());
            double y = parseCoordinate(yField.getValue());
            double z = parseCoordinate(zField.getValue());
            // parseDouble accepts "NaN" and "Infinity", and an overlarge value such as "1e400"
            // becomes Infinity. These are sent to the same catch as text that doesn't parse.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                throw new NumberFormatException();
            }

            PacketDistributor.sendToServer(
                new KamuiControlTeleportPayload(controlPos, x, y, z)
            );
            // The screen closes only after the payload is sent. A failed parse skips this line and
            // leaves the screen open with the error.
            minecraft.setScreen(null);
        } catch (NumberFormatException exception) {
            error = Component.translatable("gui.garsario_byakugan.kamui_control.invalid");
        }
    }

    private static double parseCoordinate(String value) {
        // Commas become dots, so "12,5" parses as 12.5, and "1,000" becomes "1.000", which is 1.0.
        return Double.parseDouble(value.trim().replace(',', '.'));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter both submit instead of reaching the focused field.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // The vertical layout is measured from mid-screen: the title at -65, the hint at -47, the
        // fields at -18, the button at +18 and the error at +47.
        int titleY = this.height / 2 - 65;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, titleY, 0x00E1C8FF);
        graphics.drawCenteredString(
            this.font,
            Component.translatable("gui.garsario_byakugan.kamui_control.coordinates"),
            this.width / 2,
            titleY + 18,
            0x00B9A7C9
        );

        if (error != null) {
            graphics.drawCenteredString(this.font, error, this.width / 2, this.height / 2 + 47, 0x00FF5555);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game ticking in single-player while the screen is open.
        return false;
    }
}
